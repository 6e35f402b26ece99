package ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Kind 0 shows the end icon when the show animation starts; any other kind hides it when the
 * fade-out ends.
 */
public final class AnimatorListenerAction extends AnimatorListenerAdapter {
    public final int kind;
    public final ClearTextEndIconDelegate target;

    public AnimatorListenerAction(ClearTextEndIconDelegate delegate, int kindValue)
    {
        this.kind = kindValue;
        this.target = delegate;
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
        // The icon is shown at the start, so it is visible while it scales and fades in.
        if(kind == 0)
            target.textInputLayout.setEndIconVisible(true);
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        // A cancelled fade-out also ends, so cancelling it hides the icon as well.
        if(kind != 0)
            target.textInputLayout.setEndIconVisible(false);
    }
}
