package app.search.ui;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.search.SearchView;

public final class SearchViewFocusRunnable implements Runnable {

    public final int action;

    public final SearchView searchView;

    /**
     * action 0 requests focus and shows the soft keyboard, 1 clears focus and hides it, 2 calls
     * show(), and any other value requests focus and shows the keyboard when auto-show is on.
     */
    public SearchViewFocusRunnable(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        int actionValue = this.action;
        if (actionValue != 0) {
            if (actionValue == 1) {
                SearchView searchView = this.searchView;
                View view = searchView.getEditText();
                view.clearFocus();
                // The search bar that takes the focus back is held only by the SearchView, so focus
                // goes wherever the window puts it.
                // When the window insets controller is used and available, it handles the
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
            } else if (actionValue != 2) {
                if (this.searchView.isAutoShowKeyboard()) this.searchView.requestFocusAndShowKeyboard();
            } else {
                this.searchView.show();
            }
        } else {
            SearchView focusedSearchView = this.searchView;
            View view = focusedSearchView.getEditText();
            if (view.requestFocus()) {
                // The accessibility focus event (TYPE_VIEW_FOCUSED) is sent only when focus was
                // actually gained.
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            if (focusedSearchView.isUseWindowInsetsController()) {
                WindowInsetsControllerCompat insetsHelper = ViewCompat.getWindowInsetsController(view);
                if (insetsHelper != null) {
                    insetsHelper.show(WindowInsetsCompat.Type.ime());
                    return;
                }
            }
            // Fallback path.
            ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
