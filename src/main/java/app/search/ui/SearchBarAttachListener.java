package app.search.ui;

import accessibility.TouchExplorationAdapter;

import android.view.View;

import com.google.android.material.search.SearchBar;

/**
 * Registers on attach and removes on detach, so the touch exploration listener is tied to the time
 * the bar is in a window.
 */
public final class SearchBarAttachListener implements View.OnAttachStateChangeListener {

    public final SearchBar searchBar;

    public SearchBarAttachListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        this.searchBar.h0.addTouchExplorationStateChangeListener(new TouchExplorationAdapter(this.searchBar.i0));
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        this.searchBar.h0.removeTouchExplorationStateChangeListener(new TouchExplorationAdapter(this.searchBar.i0));
    }
}
