/*
 * Thin static wrappers, each forwarding to one platform call. They record styleable attribute data
 * on a CoordinatorLayout, create a WindowInsets.Builder and set one inset type on it, or switch
 * off the system's contrast enforcement for the status and navigation bars. No state is kept, and
 * each setter changes the builder passed in, so a caller creates a builder, applies the setters it
 * needs, then builds it.
 */
package compat.insets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class InsetsCompat {
    /**
     * Uses defStyleAttr 0 with a fixed default style resource, whereas saveAttributes below passes
     * the caller's defStyleAttr with defStyleRes 0.
     */
    public static void saveDefaultAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray styledAttribs) {
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, styledAttribs, 0, 2131756136);
    }

    public static void saveAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray styledAttribs, int defStyleAttr) {
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, styledAttribs, defStyleAttr, 0);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * Starts from a copy of every inset value in the given WindowInsets, so only the types set
     * afterwards differ from it.
     */
    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void setMandatoryGestureInsets(WindowInsets.Builder insetsBuilder, Insets insets) {
        insetsBuilder.setMandatorySystemGestureInsets(insets);
    }

    public static void setStableInsets(WindowInsets.Builder insetsBuilder, Insets insets) {
        insetsBuilder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder insetsBuilder, Insets insets) {
        insetsBuilder.setSystemGestureInsets(insets);
    }

    public static void setSystemInsets(WindowInsets.Builder insetsBuilder, Insets insets) {
        insetsBuilder.setSystemWindowInsets(insets);
    }

    public static void setTappableInsets(WindowInsets.Builder insetsBuilder, Insets insets) {
        insetsBuilder.setTappableElementInsets(insets);
    }

    /**
     * With enforcement off, a fully transparent navigation bar background stays transparent
     * instead of getting a system scrim; disableStatusBarContrast does the same for the status
     * bar.
     */
    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
