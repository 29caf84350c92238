/*
 * Shows the preference screen defined in R.xml.preferences, whose keys the tests look up and Phone
 * writes directly.
 */
package dk.lanlato.bitcoin.live;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: coin, minimum transaction and statistics.
 */
public class PreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
