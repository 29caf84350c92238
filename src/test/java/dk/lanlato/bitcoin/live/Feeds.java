package dk.lanlato.bitcoin.live;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the feed server stand-in, {@code node stubs/feeds.js}, for the tests: writes events to it and
 * waits for the lines it prints.
 */
final class Feeds {
    private static Feeds feeds;
    final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final PrintStream events;

    private Feeds() throws Exception {
        Process node = new ProcessBuilder("node", "stubs/feeds.js").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
        events = new PrintStream(node.getOutputStream(), true);
        BufferedReader reader = new BufferedReader(new InputStreamReader(node.getInputStream()));
        Thread thread = new Thread(() -> reader.lines().forEach(lines::add));
        thread.setDaemon(true);
        thread.start();
        await("listening");
    }

    /** The server, started at the first call, with the lines it printed before forgotten. */
    static synchronized Feeds get() throws Exception {
        if (feeds == null) {
            feeds = new Feeds();
        }
        feeds.lines.clear();
        return feeds;
    }

    void send(String event) {
        events.println(event);
    }

    /** Waits up to ten seconds for the server to print the line. */
    void await(String line) throws InterruptedException {
        for (String next; (next = lines.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (next.equals(line)) {
                return;
            }
        }
        throw new AssertionError("the feed server printed no " + line);
    }
}
