/*
 * Static wrappers over android.util.Log that tag each line with the simple name of the class
 * passed in. They log at the info, debug and error levels, and one error form adds a throwable's
 * stack trace.
 */
package com.baidu.duer.libcore.util;

import android.util.Log;

/**
 * The log, tagged with the class that writes it.
 */
public class ConsoleLogger {

    public static void printInfo(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void printDebugInfo(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }

    public static void printErrorInfo(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void printException(Class<?> cls, String msg, Throwable e) {
        Log.e(cls.getSimpleName(), msg, e);
    }
}
