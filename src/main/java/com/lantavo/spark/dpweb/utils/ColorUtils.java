/*
 * Turns a color resource into a lowercase "#rrggbb" string.
 */
package com.lantavo.spark.dpweb.utils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public final class ColorUtils {
    public static final ColorUtils instance = new ColorUtils();

    private ColorUtils() {
    }

    /**
     * 得到颜色值
     */
    public static String formatColor(FragmentActivity act, int color) {
        // The mask drops alpha, and %06x pads to six digits: 0xFF0000FF becomes "#0000ff".
        return String.format("#%06x", ContextCompat.getColor(act, color) & 0x00FFFFFF);
    }
}
