package app.search.ui;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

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
                View view = searchView.getEditText();
                view.clearFocus();
                // The search bar that takes the focus back is held only by the SearchView, so focus
                // goes wherever the window puts it.
                // When z is set and root insets are available, the insets controller handles the
                // hide and the InputMethodManager fallback is skipped.
                if (searchView.isUseWindowInsetsController()) {
                    WindowInsetsControllerCompat insetsHelper = ViewCompat.getWindowInsetsController(view);
                    if (insetsHelper != null) {
                        insetsHelper.hide(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }
                InputMethodManager manager = ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } else if (i != 2) {
                if (this.searchView.isAutoShowKeyboard()) this.searchView.requestFocusAndShowKeyboard();
            } else {
                this.searchView.show();
            }
        } else {
            SearchView searchView4 = this.searchView;
            View view = searchView4.getEditText();
            if (view.requestFocus()) {
                // The accessibility focus event (TYPE_VIEW_FOCUSED) is sent only when focus was
                // actually gained.
                view.sendAccessibilityEvent(8);
            }
            if (searchView4.isUseWindowInsetsController()) {
                WindowInsetsControllerCompat insetsHelper = ViewCompat.getWindowInsetsController(view);
                if (insetsHelper != null) {
                    insetsHelper.show(WindowInsetsCompat.Type.ime());
                    return;
                }
            }
            // Fallback path; flag 1 is InputMethodManager.SHOW_IMPLICIT.
            ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
        }
    }
}
