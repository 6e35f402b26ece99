/*
 * Keeps a view's horizontal margins clear of the system window insets by adding the current left
 * and right insets to fixed base margins each time insets are dispatched.
 */
package app.search.ui;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.search.SearchView;

public final class MarginInsetsListener implements OnApplyWindowInsetsListener {

    public final ViewGroup.MarginLayoutParams layoutParams;

    public final int baseLeftMargin;

    public final int baseRightMargin;

    public MarginInsetsListener(ViewGroup.MarginLayoutParams marginLayoutParams, int baseLeftMargin, int baseRightMargin) {
        this.layoutParams = marginLayoutParams;
        this.baseLeftMargin = baseLeftMargin;
        this.baseRightMargin = baseRightMargin;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // The sum starts from the stored base, not the current margin, so repeated dispatches
        // don't add up: a base of 16 with an inset of 24 gives 40 every time.
        this.layoutParams.leftMargin = this.baseLeftMargin + insetsCompat.getSystemWindowInsetLeft();
        this.layoutParams.rightMargin = this.baseRightMargin + insetsCompat.getSystemWindowInsetRight();
        // The insets are returned unchanged, so they are not consumed here.
        return insetsCompat;
    }
}
