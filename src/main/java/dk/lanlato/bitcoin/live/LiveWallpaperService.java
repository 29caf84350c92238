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
}
