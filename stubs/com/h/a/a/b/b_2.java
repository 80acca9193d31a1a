/*
 * Stand-in for the request callback of the obfuscated HTTP helper library (see com.h.a.a.b_2):
 * the response is parsed on the OkHttp thread, the rest runs on the main looper.
 */
package com.h.a.a.b;

import okhttp3.Call;
import okhttp3.Response;

public abstract class b_2<T> {

    /** Runs on the OkHttp thread, for a response of any HTTP status. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** A failed request, or a parse that threw. */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /** After onError or onResponse. */
    public void onAfter() {
    }

    /** Upload progress of a form post, 0..1. */
    public void inProgress(float progress) {
    }
}
