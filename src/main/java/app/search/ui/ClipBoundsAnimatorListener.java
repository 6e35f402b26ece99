/*
 * Animates the corner radius of a rounded-corner clip from a ValueAnimator. On each frame it
 * blends the radius between two fixed values and reapplies the same fixed clip rectangle to the
 * layout, so only the radius changes over the animation.
 */
package app.search.ui;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

import com.google.android.material.animation.AnimationUtils;

public final class ClipBoundsAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final ClippableRoundedCornerLayout rootView;

    public final float startRadius;

    public final float endRadius;

    public final Rect clipBounds;

    public ClipBoundsAnimatorListener(ClippableRoundedCornerLayout rootView, float startRadius, float endRadius, Rect clipBounds) {
        this.rootView = rootView;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.clipBounds = clipBounds;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // A linear blend by the animated fraction: startRadius 0, endRadius 24 and fraction 0.25
        // give a radius of 6.
        float radius = AnimationUtils.lerp(this.startRadius, this.endRadius, animatedFraction);
        ClippableRoundedCornerLayout layout = this.rootView;
        Rect rect = this.clipBounds;
        layout.updateClipBoundsAndCornerRadius(rect.left, rect.top, rect.right, rect.bottom, radius);
    }
}
