/*
 * Connects with OkHttp to serviceUri() in initialize(), relays the socket's opening to the feed's
 * onOpen(), and closes with 1000, the websocket normal-closure code, in stop(). stop() needs an
 * earlier initialize(), since webSocket stays null until then.
 */
package dk.lanlato.bitcoin.live;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Base for feeds reached over a plain websocket: each text message goes to onMessage(String).
 */
public abstract class BlockChainWebSocket extends BlockChainSocket {

    OkHttpClient okHttpClient = new OkHttpClient();
    WebSocket webSocket;

    public BlockChainWebSocket(BlockChainListener blockChainListener) {
        super(blockChainListener);
    }

    @Override
    public void initialize() {
        Request request = new Request.Builder().url(serviceUri()).build();
        webSocket = okHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The qualifier reaches the outer feed's methods; unqualified, the name would
                // resolve to the listener's own two-argument onOpen.
                BlockChainWebSocket.this.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                BlockChainWebSocket.this.onMessage(text);
            }
        });
    }

    @Override
    public void stop() {
        webSocket.close(1000, null);
    }
}
