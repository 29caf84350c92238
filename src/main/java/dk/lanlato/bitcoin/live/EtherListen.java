/*
 * Follows pending transactions through a JSON-RPC exchange matched by reply id. onOpen asks for a
 * pending-transaction filter (id 2), and the id 2 reply stores the filter id and sends a subscribe
 * request (id 3). The id 3 reply starts a timer that polls the filter every 500 ms (id 4), and
 * each id 4 reply lists transaction hashes, which are fetched one by one with ids from 5 up. stop
 * cancels the polling timer after the superclass call.
 */
package dk.lanlato.bitcoin.live;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtherListen extends BlockChainWebSocket {
    Timer timer;
    /**
     * Filter id from the id 2 reply; the polling task reads it on every tick, so it is set before
     * the timer starts.
     */
    String txFilterId;

    public EtherListen(BlockChainListener blockChainListener) {
        super(blockChainListener);
    }

    @Override
    public String serviceUri() {
        return "ws://listen.etherlisten.com:8546";
    }

    @Override
    public void onOpen() {
        webSocket.send("{\"jsonrpc\":\"2.0\",\"method\":\"eth_newPendingTransactionFilter\",\"params\":[],\"id\":2}");
    }

    @Override
    public void onMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.getInt("id") == 1) {
                String subId = json.getString("result");
                String message = String.format("{\n" +
                        "                    id: 5,\n" +
                        "                    method: \"parity_subscribe\",\n" +
                        "                    params: [\"eth_getFilterChanges\", [%s]],\n" +
                        "                    jsonrpc: \"2.0\"\n" +
                        "                }", subId);
                webSocket.send(message);
            }
            if (json.getInt("id") == 2) {
                // filter id
                txFilterId = json.getString("result");
                String message = "{\"jsonrpc\":\"2.0\", \"method\": \"parity_subscribe\", \"params\": [\"eth_getFilterChanges\", [\"" + txFilterId + "\"]], \"id\": 3}";
                webSocket.send(message);
            }
            if (json.getInt("id") == 3) {
                // poll the filter for pending transactions
                timer = new Timer();
                // The task runs on the timer's own thread, first after 500 ms and then every 500
                // ms, until stop cancels it.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        String message = "{\"jsonrpc\":\"2.0\", \"method\": \"eth_getFilterChanges\", \"params\": [\"" + txFilterId + "\"], \"id\": 4}";
                        webSocket.send(message);
                    }
                }, 500, 500);
            }
            if (json.getInt("id") == 4) {
                // request details of each pending transaction
                JSONArray pendingTransactions = json.getJSONArray("result");
                for (int i = 0; i < pendingTransactions.length(); i++) {
                    // The filter result is a list of transaction hashes given as strings; ids
                    // from 5 up route the replies to the transaction branch below.
                    String pendingTransaction = (String)pendingTransactions.get(i);
                    String request = "{\"id\": " + (i + 5) + ", \"method\": \"eth_getTransactionByHash\", \"params\": [\"" + pendingTransaction + "\"], \"jsonrpc\":\"2.0\"}";
                    webSocket.send(request);
                }
            }
            // An id 4 reply also passes this test, but its result is an array, so getJSONObject
            // throws and the catch ends handling once the hash requests are sent.
            if (json.getInt("id") > 2 && json.has("result")) {
                // a pending transaction: its value is in wei as hex, 1e18 per coin
                String wei = json.getJSONObject("result").getString("value");
                // substring(2) drops the 0x prefix. Dividing by 1e10 turns 1e18 per coin into the
                // 1e8 per coin the listener expects, so 1e18 wei becomes 100000000 and shows as
                // 1.00.
                transaction(new BigInteger(wei.substring(2), 16).floatValue() / 1e10f);
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    @Override
    public void onMessage(JSONObject jsonObject) {

    }

    @Override
    public void stop() {
        super.stop();
        if (timer != null) {
            timer.cancel();
        }
    }
}
