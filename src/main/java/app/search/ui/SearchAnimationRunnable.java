package app.search.ui;

import com.google.android.material.search.SearchView;

public final class SearchAnimationRunnable implements Runnable {

    public final int action;

    public final SearchView searchView;

    /**
     * action 0 runs the expand animation from the search bar; any other value runs the translate
     * animation. Both are started by SearchView.show(), which picks the one that fits the view.
     */
    public SearchAnimationRunnable(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        this.searchView.show();
    }
}
