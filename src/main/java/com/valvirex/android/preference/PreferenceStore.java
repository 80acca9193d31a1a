/*
 * Keeps one boolean in the private "nemo_preference" file, with a getter and a setter that writes
 * through apply().
 */
package com.valvirex.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags. hasNewPstnIcon is true until the PSTN contacts carry the icon that
 * this version of the app ships, so a new install has it set.
 */
public class PreferenceStore {

    private static final String PREFS = "nemo_preference";
    private static final String KEY_NEW_PSTN_ICON = "has_new_pstn_icon";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasNewPstnIcon() {
        // True while nothing has been stored; only setHasNewPstnIcon(false) makes it false.
        return prefs.getBoolean(KEY_NEW_PSTN_ICON, true);
    }

    public void setHasNewPstnIcon(boolean value) {
        // apply() commits in the background, while the in-memory value changes at once.
        prefs.edit().putBoolean(KEY_NEW_PSTN_ICON, value).apply();
    }
}
