/*
 * Stand-in for an obfuscated copy of Gson (not served under this name): hands on to the served
 * com.google.gson.Gson.
 */
package com.leon.b;

import com.google.gson.Gson;

public class d_2 {

    private final Gson gson = new Gson();

    /** Gson.fromJson(String, Class) */
    public <T> T a(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
