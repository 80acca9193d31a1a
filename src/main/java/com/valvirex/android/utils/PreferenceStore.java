/*
 * Keeps one SharedPreferences handle in an enum singleton. prefs stays null until init runs, so
 * any read or write before it throws NullPointerException.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one preferences file. init runs once at the app's start.
 */
public enum PreferenceStore {
    INSTANCE;

    private static final String PREFS_NAME = "preference_store";

    private SharedPreferences prefs;

    public void init(Context context) {
        // Using the application context keeps the singleton from holding an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply changes the in-memory values at once and writes the file in the background.
        prefs.edit().putBoolean(key, value).apply();
    }
}
