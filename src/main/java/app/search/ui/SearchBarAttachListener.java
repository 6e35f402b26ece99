/*
 * Ties touch-exploration tracking to the search bar's window attachment. While the bar is
 * attached, each change in touch exploration sets whether the bar is focusable in touch mode. The
 * listener is added on attach and removed on detach, so both calls must pass the same instance.
 */
package app.search.ui;

import android.view.accessibility.AccessibilityManager;

import androidx.core.content.ContextCompat;

import android.view.View;

import com.google.android.material.search.SearchBar;

public final class SearchBarAttachListener implements View.OnAttachStateChangeListener {

    public final SearchBar searchBar;

    public final AccessibilityManager accessibilityManager;

    // Touch exploration makes the bar focusable in touch mode, as the bar's own listener does.
    public final AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;

    public SearchBarAttachListener(SearchBar searchBar) {
        this.searchBar = searchBar;
        this.accessibilityManager = ContextCompat.getSystemService(searchBar.getContext(), AccessibilityManager.class);
        // The method reference is created once and stored, so the listener removed on detach is
        // the one that was added on attach.
        this.touchExplorationListener = searchBar::setFocusableInTouchMode;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        this.accessibilityManager.addTouchExplorationStateChangeListener(this.touchExplorationListener);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        this.accessibilityManager.removeTouchExplorationStateChangeListener(this.touchExplorationListener);
    }
}
