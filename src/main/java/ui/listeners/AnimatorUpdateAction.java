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
                EndIconDelegate endIconDelegate = this.target;
                // Throws here if the delegate is null, before any value is read.
                endIconDelegate.getClass();
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                endIconDelegate.endIconView.setAlpha(floatValue);
                return;
            default:
                EndIconDelegate endIconDelegate2 = this.target;
                endIconDelegate2.getClass();
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                View view = endIconDelegate2.endIconView;
                // X and Y get the same value, so the icon scales evenly, e.g. from 0.8 to 1.0.
                view.setScaleX(floatValue2);
                view.setScaleY(floatValue2);
                return;
        }
    }

    public AnimatorUpdateAction(ClearTextEndIconDelegate delegate, int kindValue) {
        this.kind = kindValue;
        this.target = delegate;
    }
}
