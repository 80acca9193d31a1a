/*
 * getString returns its argument unchanged, null included.
 */
package com.valvirex.vulture.utils;

/**
 * Display text as shown to the user; the app shows it unchanged.
 */
public class TransformationUtils {

    public static String getString(String text) {
        return text;
    }
}
