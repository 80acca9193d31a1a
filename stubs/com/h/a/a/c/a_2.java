/*
 * Stand-in for the cookie jar of the obfuscated HTTP helper library (see com.h.a.a.b_2): an
 * okhttp3.CookieJar that keeps its cookies in the given store.
 */
package com.h.a.a.c;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class a_2 implements CookieJar {

    private final CookieStore store;

    public a_2(CookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
