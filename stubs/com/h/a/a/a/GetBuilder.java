/*
 * Stand-in for the GET builder of the obfuscated HTTP helper library (see com.h.a.a.b_2): the
 * params go into the query.
 */
package com.h.a.a.a;

import com.h.a.a.f.OkHttpRequest;
import com.h.a.a.f.h_2;

import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    /** params(Map) */
    public GetBuilder a(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /** headers(Map) */
    public GetBuilder b(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public h_2 a() {
        return new h_2(new OkHttpRequest(urlWithParams(), tag, headers, null));
    }
}
