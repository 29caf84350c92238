/*
 * Base for socket.io sources that use one address for both the event stream and HTTP block
 * lookups. initialize registers the handlers and connects, and on connect the socket joins the
 * "inv" room. "tx" events arrive as JSON objects and go straight to onMessage, while "block"
 * events carry only a hash, so the block is fetched over HTTP before it reaches onMessage. stop
 * removes every handler before disconnecting, so a later initialize registers a fresh set instead
 * of doubling them.
 */
package dk.lanlato.bitcoin.live;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BlockChainInsightSocket extends BlockChainSocket {

    OkHttpClient okHttpClient = new OkHttpClient();
    Socket socket;

    public BlockChainInsightSocket(BlockChainListener blockChainListener) {
        super(blockChainListener);
        try {
            socket = IO.socket(serviceUri());
        } catch (URISyntaxException e) {  }
    }

    @Override
    public void initialize() {
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onOpen();
            }
        });
        socket.on("tx", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args[0] instanceof JSONObject) {
                    onMessage((JSONObject) args[0]);
                }
            }
        });
        socket.on("block", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args[0] instanceof String) {
                    // getBlock holds this callback until the HTTP reply arrives. On failure it
                    // returns an empty object, which matches no branch in onMessage, so nothing is
                    // reported.
                    onMessage(getBlock((String)args[0]));
                }
            }
        });
        socket.connect();
    }

    @Override
    public void onOpen() {
        socket.emit("subscribe", "inv");
    }

    @Override
    public void stop() {
        socket.off();
        socket.disconnect();
    }

    @Override
    public void onMessage(String text) {

    }

    @Override
    public void onMessage(JSONObject jsonObject) {
        try {
            if (jsonObject.has("txid")) {
                // valueOut is in whole coins, and multiplying by 1e8 gives the base units the
                // listener expects: 0.5 becomes 50000000 and is shown as 0.50.
                transaction((float) (jsonObject.getDouble("valueOut") * 1e8));
            } else if (jsonObject.has("height") && jsonObject.has("size")) {
                block(jsonObject.getInt("height"), jsonObject.getInt("size"));
            }
        } catch (JSONException e) {
            // ignore message
        }
    }

    private JSONObject getBlock(String blockHash) {
        Request request = new Request.Builder()
                .url(String.format("%s/insight-api/block/%s", serviceUri(), blockHash))
                .build();
        JSONObject json;
        try {
            Response response = okHttpClient.newCall(request).execute();
            json = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            json = new JSONObject();
        }

        return json;
    }
}
