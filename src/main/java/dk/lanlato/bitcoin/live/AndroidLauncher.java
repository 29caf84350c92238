package dk.lanlato.bitcoin.live;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * Runs the bubbles as an ordinary app, with sound; a tap opens the settings.
 */
public class AndroidLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new CryptoLiveWallpaper(this, false), new AndroidApplicationConfiguration());
    }
}
