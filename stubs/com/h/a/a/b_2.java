/*
 * Stand-in for the entry class of an obfuscated HTTP helper library over okhttp3 (not served under
 * these names; it reads as an early "okhttputils"). Written from the net code's calls only, it hands
 * the work on to the served okhttp3: one shared client, its three timeouts, cancelling by tag, and
 * the GET, string POST and form POST builders. Callbacks are delivered on the main looper.
 */
package com.h.a.a;

import android.os.Handler;
import android.os.Looper;

import com.h.a.a.a.GetBuilder;
import com.h.a.a.a.PostStringBuilder;
import com.h.a.a.a.g_2;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class b_2 {

    private static volatile b_2 instance;

    private OkHttpClient client = new OkHttpClient();

    /** getInstance() */
    public static b_2 a() {
        if (instance == null) {
            synchronized (b_2.class) {
                if (instance == null) {
                    instance = new b_2();
                }
            }
        }
        return instance;
    }

    /** get() */
    public static GetBuilder d() {
        return new GetBuilder();
    }

    /** postString() */
    public static PostStringBuilder e() {
        return new PostStringBuilder();
    }

    /** post(): a form, multipart when it carries files. */
    public static g_2 g() {
        return new g_2();
    }

    /** setConnectTimeout */
    public synchronized void a(int timeout, TimeUnit unit) {
        client = client.newBuilder().connectTimeout(timeout, unit).build();
    }

    /** setReadTimeout */
    public synchronized void b(int timeout, TimeUnit unit) {
        client = client.newBuilder().readTimeout(timeout, unit).build();
    }

    /** setWriteTimeout */
    public synchronized void c(int timeout, TimeUnit unit) {
        client = client.newBuilder().writeTimeout(timeout, unit).build();
    }

    /** cancelTag: cancels the queued and running calls made with this tag. */
    public void a(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Runs r on the main looper. */
    public void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
