/*
 * Small string helpers: Base64 without line breaks, and blank and empty checks.
 */
package android.utils;

import android.util.Base64;

public class StringUtils {

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static boolean isBlank(String s) {
        // A whitespace-only string counts as blank here, while isNotEmpty counts it as not empty.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
