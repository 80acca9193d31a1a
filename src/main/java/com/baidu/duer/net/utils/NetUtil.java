/*
 * Checks whether the device is connected, and maps a failed request's exception to an ErrorResult.
 * An IOException becomes code 6 with its message; any other exception becomes code 5, the parse
 * error, with its message appended.
 */
package com.baidu.duer.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.duer.net.result.ErrorResult;

import java.io.IOException;

public class NetUtil {

    /** Code of a request that failed on the network. */
    private static final int REQUEST_FAILED = 6;

    public static boolean isNetworkAvailable(Context context) {
        // This needs the ACCESS_NETWORK_STATE permission; without it, getActiveNetworkInfo throws
        // SecurityException, which is not caught here. No active network gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A network failure gives REQUEST_FAILED; anything else failed while the response was parsed.
     */
    public static ErrorResult getErrorCodeAndMsg(Exception e) {
        if (e instanceof IOException) {
            return new ErrorResult(REQUEST_FAILED, "request failed: " + e.getMessage());
        }
        return new ErrorResult(ErrorResult.TYPE_PASE_ERROR.getCode(), ErrorResult.TYPE_PASE_ERROR.getMsg() + ": " + e.getMessage());
    }
}
