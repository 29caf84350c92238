/*
 * Insight-style source; serviceUri supplies the single address used for both the socket.io stream
 * and HTTP block lookups.
 */
package dk.lanlato.bitcoin.live;

public class MercerWeissZCash extends BlockChainInsightSocket  {
    public MercerWeissZCash(BlockChainListener blockChainListener) {
        super(blockChainListener);
    }

    @Override
    public String serviceUri() {
        return "http://insight.mercerweiss.com";
    }
}
