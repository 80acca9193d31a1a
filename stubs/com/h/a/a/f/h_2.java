/*
 * Stand-in for the RequestCall of the obfuscated HTTP helper library (see com.h.a.a.b_2): runs one
 * request on the shared okhttp3 client, with per-request timeouts (0 keeps the client's), either
 * blocking or with a callback; a form post reports its upload progress.
 */
package com.h.a.a.f;

import com.h.a.a.b_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class h_2 {

    private final OkHttpRequest request;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    private Call call;

    public h_2(OkHttpRequest request) {
        this.request = request;
    }

    /** readTimeOut(ms) */
    public h_2 a(long ms) {
        readTimeOut = ms;
        return this;
    }

    /** writeTimeOut(ms) */
    public h_2 b(long ms) {
        writeTimeOut = ms;
        return this;
    }

    /** connTimeOut(ms) */
    public h_2 c(long ms) {
        connTimeOut = ms;
        return this;
    }

    /** getOkHttpRequest() */
    public OkHttpRequest c() {
        return request;
    }

    /** execute(): blocking. */
    public Response d() throws IOException {
        return newCall(request.body).execute();
    }

    /** cancel() */
    public void e() {
        if (call != null) {
            call.cancel();
        }
    }

    /** execute(callback): asynchronous. */
    public <T> void b(final com.h.a.a.b.b_2<T> callback) {
        final b_2 utils = b_2.a();
        RequestBody body = request.body;
        if (body instanceof FormBody || body instanceof MultipartBody) {
            body = new ProgressBody(body, callback);
        }
        try {
            newCall(body);
        } catch (RuntimeException e) {
            fail(callback, null, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    final T result = callback.parseNetworkResponse(response);
                    utils.deliver(() -> {
                        callback.onResponse(result);
                        callback.onAfter();
                    });
                } catch (Exception e) {
                    fail(callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private Call newCall(RequestBody body) {
        OkHttpClient client = b_2.a().getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        call = client.newCall(request.generateRequest(body));
        return call;
    }

    private static void fail(final com.h.a.a.b.b_2<?> callback, Call call, final Exception e) {
        b_2.a().deliver(() -> {
            callback.onError(call, e);
            callback.onAfter();
        });
    }

    /** A body that reports the share of it written so far. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final com.h.a.a.b.b_2<?> callback;

        ProgressBody(RequestBody body, com.h.a.a.b.b_2<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long count) throws IOException {
                    super.write(source, count);
                    written += count;
                    final float progress = written * 1f / total;
                    b_2.a().deliver(() -> callback.inProgress(progress));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
