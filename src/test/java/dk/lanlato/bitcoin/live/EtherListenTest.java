/*
 * Checks that the Ethereum feed, connected to the node feed server, reports each pending
 * transaction the server sends it, and that stop() ends its requests.
 */
package dk.lanlato.bitcoin.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EtherListenTest {
    @Test
    public void everyPendingTransactionOfAPollIsReportedAndStopEndsTheRequests() throws Exception {
        Feeds feeds = Feeds.get();
        BlockingQueue<String> reported = new LinkedBlockingQueue<>();
        EtherListen feed = new EtherListen(FeedsTest.recorder(reported));
        feed.initialize();
        feeds.await("eth parity_subscribe");
        // one write, so that the five hashes come in one poll's answer
        feeds.send("eth tx 0xa1 100000000000000000\neth tx 0xa2 200000000000000000\neth tx 0xa3 300000000000000000\n"
                + "eth tx 0xa4 400000000000000000\neth tx 0xa5 500000000000000000");
        for (int i = 1; i <= 5; i++) {
            // Wei values are divided by 1e10 into the listener's unit: 100000000000000000 gives tx
            // 10000000, and likewise for i up to 5.
            assertEquals("tx " + i + "0000000", reported.poll(10, TimeUnit.SECONDS));
        }
        feeds.send("eth tx 0xa6 6000000000000000000");
        // 6000000000000000000 wei, six ether, gives 600000000.
        assertEquals("tx 600000000", reported.poll(10, TimeUnit.SECONDS));
        feed.stop();
        feeds.await("eth closed");
        // No line for 1.5 seconds means the stopped feed sent the server nothing more.
        assertNull(feeds.lines.poll(1500, TimeUnit.MILLISECONDS));
    }
}
