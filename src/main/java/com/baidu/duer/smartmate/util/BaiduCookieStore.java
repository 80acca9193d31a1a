/*
 * Implements the HTTP client's cookie store with one map whose key combines name, domain and path.
 * add overwrites matching entries, and get filters by expiry and URL on every call. Both methods
 * lock the instance, so adds and reads from different threads never interleave.
 */
package com.baidu.duer.smartmate.util;

import com.h.a.a.c.CookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookies the Baidu servers set, kept in memory for this run: a newer cookie replaces the one
 * of the same name, domain and path, and expired ones are not sent.
 */
public class BaiduCookieStore implements CookieStore {

    private final Map<String, Cookie> cookies = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            // The key joins the three parts with ';', e.g. "sid;example.com;/", so a cookie that
            // is sent again replaces the old entry.
            cookies.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            // Expired cookies stay in the map and are only skipped here, at read time.
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
