/*
 * Runs one test per row of coins(): each row gives the server's coin prefix, the feed's
 * constructor, the line printed on subscription, the transaction text to send and the events
 * expected in order. recorder() turns listener calls into strings so they compare with those rows;
 * EtherListenTest and FeedRulesTest reuse it. After the events, the test stops the feed, waits for
 * the closed line and initializes the same object again to check it resubscribes.
 */
package dk.lanlato.bitcoin.live;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/**
 * Each coin's feed, built as CryptoLiveWallpaper.initCurrency builds it, against the feed server stand-in.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FeedsTest {
    /**
     * Height 800000 and size 1250000, used both as the server event and as the expected listener
     * call.
     */
    private static final String BLOCK = "block 800000 1250000";

    private final String coin;
    private final Function<BlockChainListener, BlockChainSocket> feedClass;
    private final String subscribed;
    private final String transaction;
    private final List<String> events;

    public FeedsTest(String coin, Function<BlockChainListener, BlockChainSocket> feedClass, String subscribed,
            String transaction, List<String> events) {
        this.coin = coin;
        this.feedClass = feedClass;
        this.subscribed = subscribed;
        this.transaction = transaction;
        this.events = events;
    }

    @Parameters(name = "{0}")
    public static List<Object[]> coins() {
        // Output-based feeds report each output: 50000000 and 150000000 give two transaction
        // events, then the block.
        List<String> outputs = List.of("tx 50000000", "tx 150000000", BLOCK);
        // Insight feeds get a decimal coin value: 0.5 times 1e8 gives 50000000, one transaction,
        // then the block.
        List<String> insight = List.of("tx 50000000", BLOCK);
        // The Ethereum row sends wei: 500000000000000000 divided by 1e10 gives 50000000, and it
        // expects no block.
        return List.of(
                new Object[] {"btc", (Function<BlockChainListener, BlockChainSocket>) BlockChainInfo::new, "blocks_sub", "50000000 150000000", outputs},
                new Object[] {"ltc", (Function<BlockChainListener, BlockChainSocket>) BlockCypherLTC::new, "new-block", "50000000 150000000", outputs},
                new Object[] {"doge", (Function<BlockChainListener, BlockChainSocket>) BlockCypherDoge::new, "new-block", "50000000 150000000", outputs},
                new Object[] {"bch", (Function<BlockChainListener, BlockChainSocket>) BlockDozer::new, "subscribe inv", "0.5", insight},
                new Object[] {"zec", (Function<BlockChainListener, BlockChainSocket>) MercerWeissZCash::new, "subscribe inv", "0.5", insight},
                new Object[] {"dash", (Function<BlockChainListener, BlockChainSocket>) SiampmDash::new, "subscribe inv", "0.5", insight},
                new Object[] {"eth", (Function<BlockChainListener, BlockChainSocket>) EtherListen::new, "parity_subscribe",
                        "0xe1 500000000000000000", List.of("tx 50000000")});
    }

    /** Records what a feed reports, transaction values rounded to the smallest unit. */
    static BlockChainListener recorder(BlockingQueue<String> events) {
        return new BlockChainListener() {
            @Override
            public void transaction(float value) {
                // Rounding makes the float a whole number, so a value computed with rounding error
                // still matches the expected text.
                events.add("tx " + Math.round(value));
            }

            @Override
            public void block(int height, int size) {
                events.add("block " + height + " " + size);
            }
        };
    }

    @Test
    public void fedEventsReachTheListenerAndAStoppedFeedSubscribesAgain() throws Exception {
        Feeds feeds = Feeds.get();
        BlockingQueue<String> reported = new LinkedBlockingQueue<>();
        BlockChainSocket feed = feedClass.apply(recorder(reported));
        feed.initialize();
        feeds.await(coin + " " + subscribed);
        feeds.send(coin + " tx " + transaction);
        // The Ethereum row expects no block, so none is sent.
        if (events.contains(BLOCK)) {
            feeds.send(coin + " " + BLOCK);
        }
        for (String event : events) {
            // poll gives null after ten seconds, failing the comparison for a missing event.
            assertEquals(event, reported.poll(10, TimeUnit.SECONDS));
        }
        feed.stop();
        feeds.await(coin + " closed");
        // The same object is initialized again after stop(), so a feed must be reusable.
        feed.initialize();
        feeds.await(coin + " " + subscribed);
        feed.stop();
    }
}
