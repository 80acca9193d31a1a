/*
 * Holds the library's application Context in one shared instance. init must run before the other
 * methods give anything useful, because they read the field it sets.
 */
package com.baidu.duer.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The net library's hold on the app: its Context, given once at start, and whether the app is a
 * debug build (then requests and responses are logged).
 */
public class NetTool {

    private static final NetTool INSTANCE = new NetTool();

    private Context context;

    public static NetTool getInstance() {
        return INSTANCE;
    }

    /** Called once from the Application. */
    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        // Returns false until init has run, and true when the app's manifest marks it debuggable.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
