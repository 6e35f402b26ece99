/*
 * Matches a web view's text zoom to the system font scale, and detaches a view from its parent.
 */
package com.lantavo.spark.dpweb.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.lantavo.spark.dpweb.ui.LollipopFixedWebView;

public final class ViewUtils {

    public static final ViewUtils instance = new ViewUtils();

    private ViewUtils() {
    }

    public static void applyFontScale(LollipopFixedWebView view) {
        WebSettings settings = view.getSettings();

        Context context = view.getContext();
        float fontScale = 1.0F;

        try {
            // If the setting cannot be read, the scale stays 1.0, which gives a zoom of 100.
            fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Exception e) {
        }

        // Rounds to the nearest percent: a scale of 1.3 gives 130.5, which truncates to 130.
        int textZoom = (int) (fontScale * 100 + 0.5F);
        settings.setTextZoom(textZoom);
    }

    /** Detaches the view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        // A null view, or one whose parent is not a ViewGroup, is left untouched.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
