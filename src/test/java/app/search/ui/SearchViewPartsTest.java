/*
 * Exercises three SearchView listeners on plain views. MarginInsetsListener adds the side insets
 * to the divider's base margins. TouchInterceptListener consumes touches.
 * ClipBoundsAnimatorListener drives the root's corner radius from the animation fraction.
 */
package app.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SearchView listeners that work on plain views (Material's own widgets need its resources). */
@RunWith(RobolectricTestRunner.class)
public class SearchViewPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dividerMarginsAddTheSideInsetsWithoutStacking() {
        View divider = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
        params.leftMargin = 16;
        params.rightMargin = 4;
        divider.setLayoutParams(params);
        // The listener gets the base margins 16 and 4, the same values the params start with, so
        // it can compute from the base rather than the current margin.
        ViewCompat.setOnApplyWindowInsetsListener(divider, new MarginInsetsListener(params, 16, 4));
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(24, 0, 6, 0)).build();

        // Dispatched twice: 16+24=40 and 4+6=10 after the second pass shows the margins are set
        // from the base each time, not grown again to 64 and 16.
        ViewCompat.dispatchApplyWindowInsets(divider, insets);
        ViewCompat.dispatchApplyWindowInsets(divider, insets);
        assertEquals(40, params.leftMargin);
        assertEquals(10, params.rightMargin);
    }

    @Test
    public void scrimSwallowsEveryTouch() {
        // The listener must return true for this down event, which consumes it.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(new TouchInterceptListener(0).onTouch(new View(context), down));
    }

    @Test
    public void rootCornerRadiusFollowsTheAnimation() {
        ClippableRoundedCornerLayout root = new ClippableRoundedCornerLayout(context);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ClipBoundsAnimatorListener(root, 40f, 0f, new Rect(0, 0, 100, 50)));

        // With a linear interpolator, fraction 0.25 must give 40 + (0 − 40) × 0.25 = 30 on the way
        // from radius 40 to 0.
        animator.setCurrentFraction(0.25f);
        assertEquals(30f, root.getCornerRadius(), 0.001f);
    }
}
