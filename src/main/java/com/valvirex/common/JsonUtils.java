/*
 * Decodes JSON text with one shared Gson instance, which Gson allows across threads.
 */
package com.valvirex.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON text to objects.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /** The object the JSON text holds, or null when the text is null, empty or not JSON of that class. */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
