package ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.widget.EditText;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The end icon shows only while the field is focused and non-empty. It scales and fades in, but
 * only fades out.
 */
public final class PasswordToggleEndIconDelegate extends EndIconDelegate {
    public AnimatorSet animatorSet;
    public final ClickListener clickListener;
    public EditText editText;
    public final TimeInterpolator fadeInInterpolator;
    public final int fadeInDuration;
    public ValueAnimator fadeOutAnimator;
    public final FocusChangeListener focusListener;
    public final TimeInterpolator scaleInterpolator;
    public final int scaleDuration;

    public PasswordToggleEndIconDelegate(TextInputLayout layout, CheckableImageButton endIconView)
    {
        super(layout, endIconView);
        clickListener = new ClickListener(0, this);
        focusListener = new FocusChangeListener(this, 0);
        // Both durations resolve the same attribute and differ only in the last argument, 100
        // versus 150.
        fadeInDuration = MotionUtils.resolveThemeDuration(layout.getContext(), 0x7f03032f, 100);
        scaleDuration = MotionUtils.resolveThemeDuration(layout.getContext(), 0x7f03032f, 150);
        fadeInInterpolator = MotionUtils.resolveThemeInterpolator(layout.getContext(), 0x7f030338, AnimationUtils.LINEAR_INTERPOLATOR);
        scaleInterpolator = MotionUtils.resolveThemeInterpolator(layout.getContext(), 0x7f030336, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    public final void a()
    {
        // Animates only when b.p is null; p() below has the reverse condition.
        if(a.getSuffixText() == null)
            animateToState(shouldShowEndIcon());
    }

    public final int c()
    {
        return 0x7f0f002f;
    }

    public final int d()
    {
        return 0x7f0700dd;
    }

    public final android.view.View.OnFocusChangeListener e()
    {
        return focusListener;
    }

    public final android.view.View.OnClickListener f()
    {
        return clickListener;
    }

    public final android.view.View.OnFocusChangeListener g()
    {
        return focusListener;
    }

    public final void m(EditText edittext)
    {
        editText = edittext;
        // Visibility is set at once, without animation, when an edit text is attached.
        a.setEndIconVisible(shouldShowEndIcon());
    }

    public final void p(boolean flag)
    {
        if(a.getSuffixText() == null)
            return;
        else
            animateToState(flag);
        return;
    }

    /**
     * Must run before animateToState, which uses animatorSet and fadeOutAnimator without null
     * checks.
     */
    public final void r()
    {
        // Showing plays scale from 0.8 to 1.0 and alpha from 0 to 1 together. Hiding only fades
        // alpha from 1 to 0.
        ValueAnimator valueanimator = ValueAnimator.ofFloat(new float[] {
            0.8F, 1.0F
        });
        valueanimator.setInterpolator(scaleInterpolator);
        valueanimator.setDuration(scaleDuration);
        valueanimator.addUpdateListener(new AnimatorUpdateAction(this, 1));
        ValueAnimator valueanimator1 = ValueAnimator.ofFloat(new float[] {
            0.0F, 1.0F
        });
        valueanimator1.setInterpolator(fadeInInterpolator);
        valueanimator1.setDuration(fadeInDuration);
        valueanimator1.addUpdateListener(new AnimatorUpdateAction(this, 0));
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[] {
            valueanimator, valueanimator1
        });
        animatorSet.addListener(new AnimatorListenerAction(this, 0));
        ValueAnimator valueanimator2 = ValueAnimator.ofFloat(new float[] {
            1.0F, 0.0F
        });
        // The fade-out reuses the fade-in interpolator and duration.
        valueanimator2.setInterpolator(fadeInInterpolator);
        valueanimator2.setDuration(fadeInDuration);
        valueanimator2.addUpdateListener(new AnimatorUpdateAction(this, 0));
        fadeOutAnimator = valueanimator2;
        valueanimator2.addListener(new AnimatorListenerAction(this, 1));
    }

    public final void s()
    {
        // Posted to the edit text's queue. Nothing is scheduled if there is no edit text.
        if(editText != null)
            editText.post(new RunnableAction(0, this));
    }

    public final void animateToState(boolean flag)
    {
        // when the layout already shows the requested state, jump straight to the end
        boolean flag1 = a.isEndIconVisible() == flag;
        // Showing starts only if it is not already running, so repeated calls do not restart it.
        // The fade-out is cancelled first so the two never both drive alpha.
        if(flag && !animatorSet.isRunning())
        {
            fadeOutAnimator.cancel();
            animatorSet.start();
            if(flag1)
                animatorSet.end();
        } else
        if(!flag)
        {
            // Hiding always cancels the show set before fading out.
            animatorSet.cancel();
            fadeOutAnimator.start();
            if(flag1)
                fadeOutAnimator.end();
        }
    }

    public final boolean shouldShowEndIcon()
    {
        // Needs focus on the edit text or on view d, and non-empty text. For example, focused but
        // empty gives false.
        return editText != null && (editText.hasFocus() || d.hasFocus()) && editText.getText().length() > 0;
    }
}
