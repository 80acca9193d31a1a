/*
 * Encodes any object with one shared Gson instance; a null object gives the text "null".
 */
package com.valvirex.json;

import com.google.gson.Gson;

/**
 * Objects to JSON text.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
