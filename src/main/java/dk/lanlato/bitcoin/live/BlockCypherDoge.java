/*
 * Subscribes to unconfirmed transactions and new blocks when the socket opens, then tells the two
 * kinds of message apart by the "chain" field. A message that has it is reported as a block by
 * height and size. Any other message is treated as a transaction, and each entry of its outputs
 * array is reported as a separate value.
 */
package dk.lanlato.bitcoin.live;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockCypherDoge extends BlockChainWebSocket {

    public BlockCypherDoge(BlockChainListener blockChainListener) {
        super(blockChainListener);
    }

    @Override
    public String serviceUri() {
        return "wss://socket.blockcypher.com/v1/doge/main";
    }

    @Override
    public void onOpen() {
        webSocket.send("{ \"event\": \"unconfirmed-tx\"}");
        webSocket.send("{ \"event\": \"new-block\"}");
    }

    @Override
    public void onMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            boolean transaction = !json.has("chain");
            boolean block = json.has("chain");
            if (transaction) {
                // A transaction message without an outputs array throws JSONException and is
                // dropped whole.
                JSONArray outputs = json.getJSONArray("outputs");
                for (int i = 0; i < outputs.length(); i++) {
                    long value = outputs.getJSONObject(i).getLong("value");
                    transaction(value);
                }
            }
            if (block) {
                block(json.getInt("height"), json.getInt("size"));
            }
        } catch (JSONException e) {
            // ignore message
        }
    }

    @Override
    public void onMessage(JSONObject jsonObject) {
    }
}
