package app.search.ui;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {

    public final int action;

    public final SearchView searchView;

    /**
     * action selects the click behaviour: 0, 1, or any other value.
     * 0 clears the text and refocuses, 1 shows the view, and any other value hides it.
     */
    public SearchViewClickListener(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View view) {
        int clickAction = this.action;
        if (clickAction != 0) {
            if (clickAction != 1) {
                SearchView searchView = this.searchView;
                // Does nothing while the view is hidden or hiding, so a click during the closing
                // transition has no effect.
                if (!searchView.getCurrentTransitionState().equals(SearchView.TransitionState.HIDDEN) && !searchView.getCurrentTransitionState().equals(SearchView.TransitionState.HIDING)) {
                    searchView.hide();
                    return;
                }
                return;
            }
            this.searchView.show();
            return;
        }
        // Clears the text first, then requests focus and the keyboard when auto-show is on.
        this.searchView.getEditText().setText("");
        if (this.searchView.isAutoShowKeyboard()) this.searchView.requestFocusAndShowKeyboard();
    }
}
