/*
 * Static shortcuts to android.util.Log at the info, warning and error levels. The forms without a
 * tag log under the fixed NEMO tag; the others take the caller's tag.
 */
package android.log;

import android.util.Log;

/**
 * The app's log, written through android.util.Log.
 */
public class L {

    private static final String TAG = "NEMO";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg, Throwable t) {
        // The throwable's stack trace is logged along with msg.
        Log.e(TAG, msg, t);
    }
}
