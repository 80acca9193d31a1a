/*
 * Stand-in for the string POST builder of the obfuscated HTTP helper library (see
 * com.h.a.a.b_2): the content is the body, with its media type; the params go into the query.
 */
package com.h.a.a.a;

import com.h.a.a.f.OkHttpRequest;
import com.h.a.a.f.h_2;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;
    private MediaType mediaType;

    /** params(Map) */
    public PostStringBuilder b(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /** headers(Map) */
    public PostStringBuilder a(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /** content(String) */
    public PostStringBuilder c(String content) {
        this.content = content;
        return this;
    }

    /** mediaType(MediaType) */
    public PostStringBuilder b(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public h_2 a() {
        return new h_2(new OkHttpRequest(urlWithParams(), tag, headers, RequestBody.create(mediaType, content)));
    }
}
