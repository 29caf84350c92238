package dk.lanlato.bitcoin.live;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * Runs the bubbles as the phone's live wallpaper, without sound.
 */
public class LiveWallpaperService extends AndroidLiveWallpaperService {
    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        initialize(new CryptoLiveWallpaper(this, true), new AndroidApplicationConfiguration());
    }

    @Override
    public Engine onCreateEngine() {
        return new AndroidWallpaperEngine() {
            @Override
            public void onPause() {
                super.onPause();
                // libGDX never pauses a wallpaper's listener; hidden, the feed disconnects here, and
                // resume() reconnects it when the wallpaper shows again.
                if (visibleEngines == 0) {
                    app.getApplicationListener().pause();
                }
            }
        };
    }
}
