/*
 * Stand-in for the request builders' base of the obfuscated HTTP helper library (see
 * com.h.a.a.b_2): url, tag, params and headers; build() gives the RequestCall.
 */
package com.h.a.a.a;

import com.h.a.a.f.h_2;

import java.util.Map;

import okhttp3.HttpUrl;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    /** url(String) */
    public T a(String url) {
        this.url = url;
        return self();
    }

    /** tag(Object) */
    public T a(Object tag) {
        this.tag = tag;
        return self();
    }

    /** build() */
    public abstract h_2 a();

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    /** The url with the params appended to its query. */
    protected String urlWithParams() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
