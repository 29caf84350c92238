/*
 * Runs the whole app under Robolectric through Phone, with its feed connected to the node feed
 * server that Feeds drives. Each test stores settings, starts the wallpaper or the launcher, waits
 * for the subscription line, sends events, then reads the bubbles' labels, the media player and
 * private statistics fields. Feeds.get() clears earlier output, so each await sees only lines
 * printed during this test.
 */
package dk.lanlato.bitcoin.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Phone phone;
    private Feeds feeds;

    /** Starts the app on Bitcoin and waits for its feed's subscription. */
    private void start(boolean wallpaper, String min, boolean stats) throws Exception {
        feeds = Feeds.get();
        // Coin "1" is Bitcoin, since the settings screen pairs entry values and names by position.
        Phone.settings("1", min, stats);
        phone = new Phone();
        phone.start(wallpaper);
        feeds.await("btc blocks_sub");
    }

    @After
    public void stopFeed() {
        // The settings-screen test starts no phone, and start() can fail before one exists.
        if (phone != null) {
            phone.app.blockChainSocket.stop();
        }
    }

    @Test
    public void wallpaperDrawsTransactionsAndBlocksWithoutSound() throws Exception {
        start(true, "0.00", false);
        feeds.send("btc tx 50000000");
        feeds.send("btc block 800000 1250000");
        // The labels are compared as a set because the two bubbles may enter in either order:
        // 50000000 / 1e8 gives 0.50, and 1250000 bytes give 1.25MB.
        assertEquals(Set.of("0.50", "#800000 1.25MB"), Set.copyOf(phone.bubbles(2)));
        assertFalse(phone.app.mp.isPlaying());
    }

    @Test
    public void appPlaysBlopPerEventAndATapOpensTheSettings() throws Exception {
        start(false, "0.00", false);
        feeds.send("btc block 800000 1250000");
        assertEquals(List.of("#800000 1.25MB"), phone.bubbles(1));
        assertTrue(phone.app.mp.isPlaying());
        assertEquals(R.raw.blop, shadowOf(phone.app.mp).getSourceResId());

        phone.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // libGDX passes queued touches to the app during a frame, so one frame is drawn before
        // looking for the started activity.
        phone.frame();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsScreenOffersCoinMinimumAndStats() {
        // This test stores no settings, so the values read are the XML defaults.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListPreference coin = (ListPreference) settings.findPreference("cryptocurrency");
        assertArrayEquals(new String[] {"Bitcoin", "Litecoin", "Dogecoin", "Bitcoin Cash", "Zcash", "Dash", "Ethereum"},
                coin.getEntries());
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6", "7"}, coin.getEntryValues());
        assertEquals("1", coin.getValue());
        ListPreference min = (ListPreference) settings.findPreference("min_transaction_value");
        assertEquals("0.00", min.getValue());
        for (CharSequence value : min.getEntryValues()) {
            // parseFloat throws on any entry that is not a number, failing the test.
            Float.parseFloat(value.toString());
        }
        assertFalse(((CheckBoxPreference) settings.findPreference("stats")).isChecked());
    }

    @Test
    public void changedCoinBuildsItsFeedWhichConnectsWhenTheWallpaperShowsAgain() throws Exception {
        start(true, "0.00", false);
        phone.visible(false);
        feeds.await("btc closed");
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((ListPreference) settings.findPreference("cryptocurrency")).setValue("3");
        assertTrue(phone.app.blockChainSocket instanceof BlockCypherDoge);
        phone.visible(true);
        // The Dogecoin feed subscribes once the wallpaper shows again.
        feeds.await("doge new-block");
        feeds.send("doge tx 50000000");
        assertEquals(List.of("0.50"), phone.bubbles(1));
    }

    @Test
    public void transactionsBelowTheMinimumAreNeitherDrawnNorCounted() throws Exception {
        start(true, "1", false);
        feeds.send("btc tx 50000000 200000000");
        // A minimum of "1" is one coin: 50000000 (0.50) is dropped and 200000000 (2.00) kept; the
        // empty next frame and the count of 1 confirm the dropped one gave neither bubble nor
        // count.
        assertEquals(List.of("2.00"), phone.bubbles(1));
        assertEquals(List.of(), phone.frame());
        assertEquals(1, (int) ReflectionHelpers.getField(phone.app, "statsTransactions"));
    }

    @Test
    public void statisticsShowLargestVolumeBlocksAndRate() throws Exception {
        start(true, "0.00", true);
        feeds.send("btc tx 50000000 200000000000");
        feeds.send("btc block 800000 1250000");
        phone.bubbles(3);
        String stats = phone.stats();
        // 200000000000 gives the largest, 2000.00, and adding 0.50 gives the volume 2000.50; the
        // rate depends on timing, so only its sign is checked.
        assertTrue(stats, stats.startsWith("stats largest 2000.00 volume 2000.50 blocks 1 tx/s "));
        assertTrue(stats, Float.parseFloat(stats.substring(stats.lastIndexOf(' '))) > 0);
        // a transaction larger than any before raises the bubbles' scale
        assertEquals(2e11f, phone.app.maxAmountSeen, 0);
    }

    @Test
    public void hiddenAppDisconnectsAndReconnectsOnceWhenShown() throws Exception {
        start(false, "0.00", false);
        phone.visible(false);
        feeds.await("btc closed");
        phone.visible(true);
        feeds.await("btc blocks_sub");
        feeds.send("btc tx 50000000");
        // After hiding and showing, the one transaction gives exactly one bubble, and the empty
        // frame after it shows no repeat.
        assertEquals(List.of("0.50"), phone.bubbles(1));
        assertEquals(List.of(), phone.frame());
    }
}
