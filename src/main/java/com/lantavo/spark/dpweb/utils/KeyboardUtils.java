/*
 * register adds a layout listener to the content view; each layout pass takes the gap between the
 * decor view's height and the visible frame's bottom, and reports it only when it changed.
 */
package com.lantavo.spark.dpweb.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard height of an activity whenever it changes (0 when hidden).
 */
public final class KeyboardUtils {

    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public OnSoftInputChangedListener keyboardListener;

    /**
     * Starts at -1, which no measured height can equal, so the first layout pass always reports,
     * even a height of 0.
     */
    private int lastHeight = -1;

    public KeyboardUtils() {
    }

    public void register(Activity activity, OnSoftInputChangedListener listener) {
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        keyboardListener = listener;
        globalLayoutListener = () -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            // Example: decor height 2400 and visible bottom 1500 gives 900; a bottom past the
            // decor height clamps to 0 rather than a negative value.
            int height = Math.max(0, decorView.getHeight() - visible.bottom);
            if (height != lastHeight) {
                lastHeight = height;
                OnSoftInputChangedListener currentListener = keyboardListener;
                if (currentListener != null) {
                    currentListener.onSoftInputChanged(height);
                }
            }
        };
        activity.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}
