package dk.lanlato.bitcoin.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts the app, and this class does only the phone's part. It stores the
 * settings as the settings screen would, creates the wallpaper service and its engine, or the
 * launcher activity, from the manifest, gives it its surface and draws frames, printing each bubble
 * once as it enters the screen and, with stats on, the overlay's figures each second:
 * {@code mvn -q test -Dtest=Phone -Dapp=wallpaper|launcher [-Dcoin=1..7] [-Dmin=0.5] [-Dstats=true] [-Dseconds=30]}.
 * Tests drive the app through its methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    static final int WIDTH = 720;
    static final int HEIGHT = 1280;
    /** The GL that the GL thread hands to the renderer; only its version string is read. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);

    ActivityController<? extends AndroidApplication> launcher;
    WallpaperService.Engine engine;
    AndroidGraphics graphics;
    CryptoLiveWallpaper app;
    private final Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void run() throws Exception {
        boolean stats = Boolean.getBoolean("stats");
        settings(System.getProperty("coin", "1"), System.getProperty("min", "0.00"), stats);
        start("wallpaper".equals(System.getProperty("app", "wallpaper")));
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        for (long second = 0; System.currentTimeMillis() < end; Thread.sleep(33)) {
            for (String label : frame()) {
                System.out.println("bubble " + label);
            }
            if (stats && System.currentTimeMillis() >= second) {
                System.out.println(stats());
                second = System.currentTimeMillis() + 1000;
            }
        }
    }

    static void settings(String coin, String min, boolean stats) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cryptocurrency", coin).putString("min_transaction_value", min).putBoolean("stats", stats).commit();
    }

    void start(boolean wallpaper) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        if (wallpaper) {
            Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(packageName);
            String name = packageManager.queryIntentServices(intent, 0).get(0).serviceInfo.name;
            AndroidLiveWallpaperService service = (AndroidLiveWallpaperService) Robolectric
                    .buildService(Class.forName(name).asSubclass(AndroidLiveWallpaperService.class), intent).create().get();
            engine = service.onCreateEngine();
            SurfaceHolder holder = engine.getSurfaceHolder();
            engine.onCreate(holder);
            engine.onSurfaceCreated(holder);
            engine.onSurfaceChanged(holder, PixelFormat.RGB_888, WIDTH, HEIGHT);
            graphics = (AndroidGraphics) service.getLiveWallpaper().getGraphics();
            app = (CryptoLiveWallpaper) service.getLiveWallpaper().getApplicationListener();
        } else {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            Class<? extends AndroidApplication> activity = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(AndroidApplication.class);
            launcher = Robolectric.buildActivity(activity, intent).setup();
            graphics = (AndroidGraphics) launcher.get().getGraphics();
            app = (CryptoLiveWallpaper) launcher.get().getApplicationListener();
        }
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
        if (engine != null) {
            visible(true);
        }
    }

    /** Draws one frame and gives the labels of the bubbles that entered the screen in it. */
    List<String> frame() {
        graphics.onDrawFrame(GL);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> labels = new ArrayList<>();
        for (Object bubble : app.bubbles) {
            if (shown.add(bubble)) {
                labels.add(ReflectionHelpers.<String>getField(bubble, "valueString").replace('\n', ' '));
            }
        }
        return labels;
    }

    /** Draws frames until n bubbles entered the screen, for at most ten seconds. */
    List<String> bubbles(int n) throws InterruptedException {
        List<String> labels = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; labels.size() < n && System.currentTimeMillis() < end; Thread.sleep(33)) {
            labels.addAll(frame());
        }
        return labels;
    }

    /** The four figures of the statistics overlay. */
    String stats() {
        return String.format(Locale.US, "stats largest %.2f volume %.2f blocks %d tx/s %.2f",
                ReflectionHelpers.<Float>getField(app, "statsMaxAmount") / 1e8f,
                ReflectionHelpers.<Float>getField(app, "statsTotalAmount") / 1e8f,
                ReflectionHelpers.<Long>getField(app, "statsBlocksSeen"),
                ReflectionHelpers.<Float>getField(app, "statsTransactionsPerSecond"));
    }

    /**
     * Shows or hides the app as the phone does, with the frames that its GL thread draws meanwhile: a
     * shown wallpaper waits for one, a shown app resumes in the next, and the app's own GL thread answers
     * its pause.
     */
    void visible(boolean visible) throws InterruptedException {
        if (launcher != null) {
            if (visible) {
                launcher.resume();
                graphics.onDrawFrame(GL);
            } else {
                launcher.pause();
            }
            return;
        }
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        AtomicBoolean waiting = new AtomicBoolean(true);
        Thread glThread = new Thread(() -> {
            while (waiting.get()) {
                graphics.onDrawFrame(GL);
            }
        });
        glThread.start();
        engine.onVisibilityChanged(visible);
        waiting.set(false);
        glThread.join();
    }
}
