/*
 * Subscribes to the service's unconfirmed-transaction and block streams once the socket opens.
 * Each text frame is then sorted by its "op" field: a "utx" frame reports every output value under
 * x.out to the listener one by one, and a "block" frame reports x.height and x.size. Frames that
 * fail to parse or lack these fields are dropped by the catch.
 */
package dk.lanlato.bitcoin.live;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockChainInfo extends BlockChainWebSocket {

    public BlockChainInfo(BlockChainListener blockChainListener) {
        super(blockChainListener);
    }

    @Override
    public String serviceUri() {
        return "wss://ws.blockchain.info/inv";
    }

    @Override
    public void onOpen() {
        webSocket.send("{\"op\":\"unconfirmed_sub\"}");
        webSocket.send("{\"op\":\"blocks_sub\"}");
    }

    @Override
    public void onMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            boolean transaction = json.getString("op").equals("utx");
            boolean block = json.getString("op").equals("block");
            if (transaction) {
                JSONArray outputs = json.getJSONObject("x").getJSONArray("out");
                // A transaction with outputs of 100000000 and 50000000 gives two calls, so the
                // wallpaper shows two bubbles, 1.00 and 0.50.
                for (int i = 0; i < outputs.length(); i++) {
                    long value = outputs.getJSONObject(i).getLong("value");
                    transaction(value);
                }
            }
            if (block) {
                block(json.getJSONObject("x").getInt("height"), json.getJSONObject("x").getInt("size"));
            }
        } catch (JSONException e) {
            // ignore message
        }
    }

    @Override
    public void onMessage(JSONObject jsonObject) {

    }
}
