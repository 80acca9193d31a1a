/*
 * A static helper over a stored application context; the caller casts the returned Object back to
 * the default's type.
 */
package com.valvirex.vulture.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads a value of the app's preferences; the type of the default tells the value's type.
 */
public class SharePreferencesUtils {

    private static Context appContext;

    /**
     * Must run before any read, because appContext starts null.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Object getSharePreferences(String prefsName, String key, Object defValue) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        }
        if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        }
        if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        }
        // Any other default, null included, is read as a String; a null default returns null when
        // the key is absent.
        return prefs.getString(key, (String) defValue);
    }
}
