/*
 * Static one-call helpers for three jobs: letting a window lay out into the short-edge display
 * cutout, creating and building PrecomputedText parameters from a TextPaint, and clearing a
 * BottomAppBar's outline shadow colors.
 */
package compat.window;

import android.graphics.Color;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class WindowCompat {
    public static void allowCutoutInDisplay(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void buildParams(PrecomputedText.Params.Builder paramsBuilder) {
        paramsBuilder.build();
    }

    /**
     * Applied together with resetSpotShadowColor, a transparent color on both outline shadows
     * leaves the bar's elevation shadow invisible.
     */
    public static void resetAmbientShadowColor(BottomAppBar appBar) {
        appBar.setOutlineAmbientShadowColor(Color.TRANSPARENT);
    }

    public static void resetSpotShadowColor(BottomAppBar appBar) {
        appBar.setOutlineSpotShadowColor(Color.TRANSPARENT);
    }
}
