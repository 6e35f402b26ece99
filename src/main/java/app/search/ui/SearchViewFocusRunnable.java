package app.search.ui;

import color.ColorHelper;
import insets.ViewInsets;
import insets.WindowInsetsHelper;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.search.SearchView;

public final class SearchViewFocusRunnable implements Runnable {

    public final int action;

    public final SearchView searchView;

    /**
     * action 0 requests focus and shows the soft keyboard, 1 clears focus and hides it, 2 calls
     * k(), and any other value calls i().
     */
    public SearchViewFocusRunnable(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i != 0) {
            if (i == 1) {
                SearchView searchView = this.searchView;
                View view = searchView.j;
                view.clearFocus();
                View focusTarget = searchView.t;
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                }
                // When z is set and root insets are available, the insets controller handles the
                // hide and the InputMethodManager fallback is skipped.
                if (searchView.z) {
                    WindowInsetsHelper insetsHelper = ViewInsets.getRootInsets(view);
                    if (insetsHelper != null) {
                        insetsHelper.controller.hide(8);
                        return;
                    }
                }
                InputMethodManager manager = ColorHelper.ContextColors.getSystemService(view.getContext(), InputMethodManager.class);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } else if (i != 2) {
                this.searchView.i();
            } else {
                this.searchView.k();
            }
        } else {
            SearchView searchView4 = this.searchView;
            View view = searchView4.j;
            if (view.requestFocus()) {
                // The accessibility focus event (TYPE_VIEW_FOCUSED) is sent only when focus was
                // actually gained.
                view.sendAccessibilityEvent(8);
            }
            if (searchView4.z) {
                WindowInsetsHelper insetsHelper = ViewInsets.getRootInsets(view);
                if (insetsHelper != null) {
                    insetsHelper.controller.show(8);
                    return;
                }
            }
            // Fallback path; flag 1 is InputMethodManager.SHOW_IMPLICIT.
            ColorHelper.ContextColors.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
        }
    }
}
