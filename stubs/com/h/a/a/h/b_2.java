/*
 * Stand-in for the log of the obfuscated HTTP helper library (not served under this name): writes
 * through android.util.Log.
 */
package com.h.a.a.h;

import android.util.Log;

public class b_2 {

    /** A debug line. */
    public static void b(String msg) {
        Log.d("OkHttpUtils", msg);
    }
}
