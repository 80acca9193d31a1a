/*
 * Multiplies dp by the display's density and rounds to the nearest pixel, so 10 dp at density 2.75
 * is 27.5, which becomes 28 px.
 */
package com.valvirex.android.utils;

import android.content.Context;

/**
 * Density-independent sizes to pixels.
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
