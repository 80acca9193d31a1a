/*
 * Stand-in for the cookie store interface of the obfuscated HTTP helper library (see
 * com.h.a.a.b_2): the members its cookie jar calls.
 */
package com.h.a.a.c;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void add(HttpUrl url, List<Cookie> cookies);

    List<Cookie> get(HttpUrl url);
}
