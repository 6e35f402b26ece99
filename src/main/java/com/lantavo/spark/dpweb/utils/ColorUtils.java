package com.lantavo.spark.dpweb.utils;

import E.a_2;

import e0.n_2;

/**
 * Stateless; the instance field exists only for callers that expect one.
 */
public final class ColorUtils {
    public static final ColorUtils instance = new ColorUtils();

    private ColorUtils() {
    }

    /**
     * 得到颜色值
     */
    public static String formatColor(n_2 act, int color) {
        // Alpha is masked off, so an opaque red gives "#ff0000".
        return String.format("#%06x", a_2.b_2.a(act, color) & 0x00FFFFFF);
    }
}
