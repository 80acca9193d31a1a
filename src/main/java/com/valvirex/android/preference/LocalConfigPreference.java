/*
 * Wraps one private preferences file that holds two boolean flags. Each getter supplies its
 * default, and each setter writes asynchronously. The values last across restarts until the app
 * data is cleared.
 */
package com.valvirex.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The phone's own settings: whether the save-data prompt for calls on a mobile network has been
 * shown, and whether save-data mode is enabled (it is by default).
 */
public class LocalConfigPreference {

    private static final String PREFS = "local_config";
    private static final String KEY_NET_MODE_PROMPTED = "net_mode_prompted";
    private static final String KEY_SAVE_NET_MODE = "save_net_mode";

    private final SharedPreferences prefs;

    public LocalConfigPreference(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isNetModePrompted() {
        // Stays false until setNetModePrompted(true) has been stored.
        return prefs.getBoolean(KEY_NET_MODE_PROMPTED, false);
    }

    public void setNetModePrompted(boolean prompted) {
        // apply() writes to disk in the background, but a read straight after it already sees the
        // new value in memory.
        prefs.edit().putBoolean(KEY_NET_MODE_PROMPTED, prompted).apply();
    }

    public boolean isSaveNetModeEnabled() {
        return prefs.getBoolean(KEY_SAVE_NET_MODE, true);
    }

    public void setSaveNetModeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SAVE_NET_MODE, enabled).apply();
    }
}
