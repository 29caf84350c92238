/*
 * Receives transaction values in base units, and block height and size in bytes.
 */
package dk.lanlato.bitcoin.live;

public interface BlockChainListener {
    public void transaction(float value);
    public void block(int height, int size);
}
