/*
 * Turns a throwable into its full stack trace text through android.util.Log, for the log.
 */
package com.baidu.duer.net.utils;

import android.util.Log;

public class ExceptionUtil {

    /** The exception with its stack trace, for the log. */
    public static String getExceptionMsg(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
