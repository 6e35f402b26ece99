package app.search.ui;

import android.animation.AnimatorSet;
import android.view.View;

public final class SearchAnimationRunnable implements Runnable {

    public final int action;

    public final com.google.android.material.search.e_2 animationHelper;

    /**
     * action 0 runs the d(true) animator set; any other value runs h(true).
     */
    public SearchAnimationRunnable(com.google.android.material.search.e_2 animationHelper, int action) {
        this.action = action;
        this.animationHelper = animationHelper;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i == 0) {
            com.google.android.material.search.e_2 helper = this.animationHelper;
            AnimatorSet animatorSet = helper.d(true);
            // The listener is added before start(), so it receives every callback of the run.
            animatorSet.addListener(new com.google.android.material.search.a_2(helper));
            animatorSet.start();
            return;
        }
        com.google.android.material.search.e_2 helper = this.animationHelper;
        View rootView = helper.c;
        // Shifts c down by its own height before animating. Before layout the height is 0, so no
        // shift happens.
        rootView.setTranslationY((float) rootView.getHeight());
        AnimatorSet animatorSet = helper.h(true);
        animatorSet.addListener(new com.google.android.material.search.c_2(helper));
        animatorSet.start();
    }
}
