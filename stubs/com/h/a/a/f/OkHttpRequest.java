/*
 * Stand-in for the request description of the obfuscated HTTP helper library (see
 * com.h.a.a.b_2): the final url, tag, headers and body (none for a GET).
 */
package com.h.a.a.f;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequest {

    private final String url;
    private final Object tag;
    private final Map<String, String> headers;
    final RequestBody body;

    public OkHttpRequest(String url, Object tag, Map<String, String> headers, RequestBody body) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.body = body;
    }

    /** The final url (for a GET, with its params). */
    public String b() {
        return url;
    }

    Request generateRequest(RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return body == null ? builder.get().build() : builder.post(body).build();
    }

    @Override
    public String toString() {
        return (body == null ? "GET " : "POST ") + url + (headers == null ? "" : " " + headers);
    }
}
