/*
 * Common base for the block-chain sources. It keeps the listener given at construction and
 * forwards events to it through transaction and block, while subclasses supply the address,
 * connection lifecycle and message parsing.
 */
package dk.lanlato.bitcoin.live;

import org.json.JSONObject;

public abstract class BlockChainSocket {

    BlockChainListener blockChainListener;

    public BlockChainSocket(BlockChainListener blockChainListener) {
        this.blockChainListener = blockChainListener;
    }

    protected void transaction(float value) {
        blockChainListener.transaction(value);
    }

    protected void block(int height, int size) {
        blockChainListener.block(height, size);
    }

    public abstract String serviceUri();
    public abstract void initialize();
    public abstract void onOpen();
    public abstract void stop();
    public abstract void onMessage(String text);
    public abstract void onMessage(JSONObject jsonObject);
}
