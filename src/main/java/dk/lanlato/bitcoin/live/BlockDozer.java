/*
 * Insight-style source whose socket.io stream and HTTP block lookups both use the address from
 * serviceUri.
 */
package dk.lanlato.bitcoin.live;

public class BlockDozer extends BlockChainInsightSocket{
    public BlockDozer(BlockChainListener blockChainListener) {
        super(blockChainListener);
    }

    @Override
    public String serviceUri() {
        return "http://blockdozer.com";
    }
}
