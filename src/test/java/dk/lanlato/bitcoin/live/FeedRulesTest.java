/*
 * Passes messages straight to the feeds' onMessage methods, with no server, to check which ones
 * they drop and that a later valid message still reaches the listener.
 */
package dk.lanlato.bitcoin.live;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;

public class FeedRulesTest {
    private final BlockingQueue<String> reported = new LinkedBlockingQueue<>();
    private final BlockChainListener listener = FeedsTest.recorder(reported);

    @Test
    public void messagesOfAnotherKindOrMalformedAreIgnoredAndTheFeedGoesOn() {
        BlockChainInfo bitcoin = new BlockChainInfo(listener);
        bitcoin.onMessage("{\"op\":\"pong\"}");
        // A truncated object; the test fails if the parse error escapes onMessage.
        bitcoin.onMessage("{\"op\":\"utx\",");
        new BlockCypherLTC(listener).onMessage("{\"event\":\"pong\"}");
        new EtherListen(listener).onMessage("{\"jsonrpc\":\"2.0\",\"id\":7,\"result\":null}");
        // Only this utx message, with one output of 70000000, is reported.
        bitcoin.onMessage("{\"op\":\"utx\",\"x\":{\"out\":[{\"value\":70000000}]}}");
        assertEquals(List.of("tx 70000000"), List.copyOf(reported));
    }

    @Test
    public void anInsightBlockWhoseLookupFailedReportsNothing() {
        // A block answer with none of its fields, as a failed lookup leaves it.
        new BlockDozer(listener).onMessage(new JSONObject());
        assertEquals(List.of(), List.copyOf(reported));
    }
}
