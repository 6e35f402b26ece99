/*
 * Applies window insets to a SearchView through two callbacks. One pads the toolbar horizontally
 * by the system window insets on top of the relative padding it is given. The other sets the
 * status bar spacer's height to the top inset and shows the spacer only when that inset is
 * positive.
 */
package app.search.ui;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.internal.ViewUtils;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewInsetsListener implements ViewUtils.OnApplyWindowInsetsListener, OnApplyWindowInsetsListener {

    public final SearchView searchView;

    public SearchViewInsetsListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat, ViewUtils.RelativePadding insets) {
        View toolbar = this.searchView.getToolbar();
        boolean isLayoutRTL = ViewUtils.isLayoutRtl(toolbar);
        // Relative padding uses start and end, and in RTL the start side is on the right, so the
        // two are swapped to get left and right: start 8 and end 16 in RTL give left 16 and right
        // 8.
        int leftPadding = isLayoutRTL ? insets.end : insets.start;
        int rightPadding = isLayoutRTL ? insets.start : insets.end;
        int topPadding = insets.top;
        int bottomPadding = insets.bottom;
        // Top and bottom keep their relative values, and only the horizontal sides add the system
        // insets: a left of 16 plus an inset of 24 gives 40.
        toolbar.setPadding(leftPadding + insetsCompat.getSystemWindowInsetLeft(), topPadding, rightPadding + insetsCompat.getSystemWindowInsetRight(), bottomPadding);
        return insetsCompat;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // The status bar spacer takes the top inset as its height and shows only when it is not 0.
        int top = insetsCompat.getSystemWindowInsetTop();
        // The spacer's id is looked up by its resource name in the app's package at run time.
        View spacer = this.searchView.findViewById(this.searchView.getResources().getIdentifier("open_search_view_status_bar_spacer", "id", this.searchView.getContext().getPackageName()));
        spacer.getLayoutParams().height = top;
        // The height is written straight into the existing LayoutParams, which doesn't start a
        // layout pass by itself, so requestLayout is needed for the new height to take effect.
        spacer.requestLayout();
        spacer.setVisibility(top > 0 ? View.VISIBLE : View.GONE);
        return insetsCompat;
    }
}
