package app.search.ui;

import insets.InsetsCompat;
import insets.InsetsListener;
import padding.ViewPaddingUtils;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewInsetsListener implements ViewPaddingUtils.PaddingListener, InsetsListener {

    public final SearchView searchView;

    public SearchViewInsetsListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final InsetsCompat onApplyRelativePadding(View view, InsetsCompat insetsCompat, ViewPaddingUtils.RelativePadding insets) {
        View view2 = this.searchView.g;
        boolean isLayoutRTL = ViewPaddingUtils.isLayoutRTL(view2);
        // In right-to-left layout start and end swap: the left padding takes end and the right
        // padding takes start, then the horizontal insets are added. Example: RTL, start 8, end 4,
        // left inset 10 gives a left padding of 14.
        int i = isLayoutRTL ? insets.end : insets.start;
        int i2 = isLayoutRTL ? insets.start : insets.end;
        int i3 = insets.top;
        int i4 = insets.bottom;
        view2.setPadding(i + insetsCompat.getLeft(), i3, i2 + insetsCompat.getRight(), i4);
        return insetsCompat;
    }

    @Override
    public final InsetsCompat onApplyWindowInsets(View view, InsetsCompat insetsCompat) {
        SearchView.e(this.searchView, insetsCompat);
        return insetsCompat;
    }
}
