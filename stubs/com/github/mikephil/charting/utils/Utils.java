// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement, see README.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Density conversions; init() takes the display metrics of the given context. */
public final class Utils {
    private static DisplayMetrics metrics;

    private Utils() {}

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static float convertPixelsToDp(float px) {
        return metrics == null ? px : px / metrics.density;
    }
}
