/*
 * Forwards ValueAnimator frames to the end icon of a ClearTextEndIconDelegate; the int kind
 * decides whether a frame sets the icon's alpha or its scale. The delegate's setUp creates both
 * kinds and registers them on its show and fade-out animators.
 */
package ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorUpdateAction implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final ClearTextEndIconDelegate target;

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Kind 0 drives the icon view's alpha and any other kind drives its scale. Animated values
        // must be Float, as produced by ValueAnimator.ofFloat.
        switch (this.kind) {
            case 0:
                EndIconDelegate alphaDelegate = this.target;
                // Acts as a null check: a null target throws here, before the animated value is
                // read.
                alphaDelegate.getClass();
                float alphaValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                alphaDelegate.endIconView.setAlpha(alphaValue);
                return;
            default:
                EndIconDelegate scaleDelegate = this.target;
                scaleDelegate.getClass();
                float scaleValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                View view = scaleDelegate.endIconView;
                // X and Y get the same value, so the icon scales uniformly, for example to 0.8 at
                // the start of the show animation.
                view.setScaleX(scaleValue);
                view.setScaleY(scaleValue);
                return;
        }
    }

    public AnimatorUpdateAction(ClearTextEndIconDelegate delegate, int kindValue) {
        this.kind = kindValue;
        this.target = delegate;
    }
}
