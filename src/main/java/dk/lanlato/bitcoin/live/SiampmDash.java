/*
 * Binds the inherited Insight socket client to one fixed server address, passing the listener
 * unchanged to the parent.
 */
package dk.lanlato.bitcoin.live;

public class SiampmDash extends BlockChainInsightSocket {

    public SiampmDash(BlockChainListener listener) {
        super(listener);
    }

    @Override
    public String serviceUri() {
        return "https://insight.dash.siampm.com";
    }
}
