/*
 * Controls the clear-text end icon of a TextInputLayout. The icon is shown only while the attached
 * edit text has text and either it or the icon has focus; it animates in with a combined scale and
 * fade and out with a fade alone. setUp must run before any animateToState call, since only setUp
 * creates animatorSet and fadeOutAnimator. Text changes, focus changes through the shared
 * focusListener, suffix visibility changes and the task posted by tearDown all end in
 * animateToState, while icon clicks go through clickListener, which clears the text.
 */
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

public final class ClearTextEndIconDelegate extends EndIconDelegate {
    public AnimatorSet animatorSet;
    public final ClickListener clickListener;
    public EditText editText;
    public final TimeInterpolator fadeInInterpolator;
    public final int fadeInDuration;
    public ValueAnimator fadeOutAnimator;
    public final FocusChangeListener focusListener;
    public final TimeInterpolator scaleInterpolator;
    public final int scaleDuration;

    public ClearTextEndIconDelegate(TextInputLayout layout, CheckableImageButton endIconView)
    {
        super(layout, endIconView);
        clickListener = new ClickListener(0, this);
        focusListener = new FocusChangeListener(this, 0);
        // Both durations read the same theme attribute and differ only in the fallback used when
        // the theme lacks it: 100 ms for the fades and 150 ms for the scaling.
        fadeInDuration = MotionUtils.resolveThemeDuration(layout.getContext(), 0x7f03032f, 100);
        scaleDuration = MotionUtils.resolveThemeDuration(layout.getContext(), 0x7f03032f, 150);
        // Each interpolator also falls back to a library default when its theme attribute is
        // unset.
        fadeInInterpolator = MotionUtils.resolveThemeInterpolator(layout.getContext(), 0x7f030338, AnimationUtils.LINEAR_INTERPOLATOR);
        scaleInterpolator = MotionUtils.resolveThemeInterpolator(layout.getContext(), 0x7f030336, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    public final void afterEditTextChanged()
    {
        // Animates only without suffix text; onSuffixVisibilityChanged has the reverse condition.
        if(textInputLayout.getSuffixText() == null)
            animateToState(shouldShowEndIcon());
    }

    public final int getIconContentDescriptionResId()
    {
        return 0x7f0f002f;
    }

    public final int getIconDrawableResId()
    {
        return 0x7f0700dd;
    }

    public final android.view.View.OnFocusChangeListener getOnEditTextFocusChangeListener()
    {
        return focusListener;
    }

    public final android.view.View.OnClickListener getOnIconClickListener()
    {
        return clickListener;
    }

    /**
     * The same listener serves focus changes on the edit text and on the icon view, because the
     * icon's visibility depends on either one having focus.
     */
    public final android.view.View.OnFocusChangeListener getOnIconViewFocusChangeListener()
    {
        return focusListener;
    }

    public final void onEditTextAttached(EditText attachedEditText)
    {
        editText = attachedEditText;
        // Sets visibility directly, without animating, so an edit text that attaches unfocused or
        // empty hides the icon at once.
        textInputLayout.setEndIconVisible(shouldShowEndIcon());
    }

    public final void onSuffixVisibilityChanged(boolean visible)
    {
        // Acts only when suffix text is set, the opposite condition from afterEditTextChanged, so
        // for a given layout only one of the two paths animates the icon.
        if(textInputLayout.getSuffixText() == null)
            return;
        else
            animateToState(visible);
        return;
    }

    public final void setUp()
    {
        // Show animation: scale from 0.8 to 1 and alpha from 0 to 1, played together; a kind 1
        // update listener applies the scale and a kind 0 listener applies the alpha.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(new float[] {
            0.8F, 1.0F
        });
        scaleAnimator.setInterpolator(scaleInterpolator);
        scaleAnimator.setDuration(scaleDuration);
        scaleAnimator.addUpdateListener(new AnimatorUpdateAction(this, 1));
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(new float[] {
            0.0F, 1.0F
        });
        alphaAnimator.setInterpolator(fadeInInterpolator);
        alphaAnimator.setDuration(fadeInDuration);
        alphaAnimator.addUpdateListener(new AnimatorUpdateAction(this, 0));
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[] {
            scaleAnimator, alphaAnimator
        });
        animatorSet.addListener(new AnimatorListenerAction(this, 0));
        // Hide animation: alpha from 1 to 0 with the fade timing; it has no scale part, so the
        // icon keeps its current scale while it fades.
        ValueAnimator valueanimator2 = ValueAnimator.ofFloat(new float[] {
            1.0F, 0.0F
        });
        valueanimator2.setInterpolator(fadeInInterpolator);
        valueanimator2.setDuration(fadeInDuration);
        valueanimator2.addUpdateListener(new AnimatorUpdateAction(this, 0));
        fadeOutAnimator = valueanimator2;
        valueanimator2.addListener(new AnimatorListenerAction(this, 1));
    }

    public final void tearDown()
    {
        // The posted task runs animateToState(true) on the edit text's message queue; when no edit
        // text is attached, nothing is posted.
        if(editText != null)
            editText.post(new RunnableAction(0, this));
    }

    public final void animateToState(boolean showIcon)
    {
        // when the layout already shows the requested state, jump straight to the end
        boolean alreadyInState = textInputLayout.isEndIconVisible() == showIcon;
        // A show request made while the show set is already running is ignored, so repeated text
        // changes do not restart it. Example: the field is focused and the first character is
        // typed while the icon is hidden; the fade-out is cancelled and the set starts from scale
        // 0.8 and alpha 0.
        if(showIcon && !animatorSet.isRunning())
        {
            fadeOutAnimator.cancel();
            animatorSet.start();
            // If the icon is already visible, end() jumps the set to its final values, scale 1 and
            // alpha 1, so no animation is seen.
            if(alreadyInState)
                animatorSet.end();
        } else
        if(!showIcon)
        {
            // Hiding cancels any show set, then restarts the fade-out, even if a fade-out is
            // already in progress.
            animatorSet.cancel();
            fadeOutAnimator.start();
            if(alreadyInState)
                fadeOutAnimator.end();
        }
    }

    public final boolean shouldShowEndIcon()
    {
        // Needs focus on the edit text or on the end icon view, and non-empty text. For example, focused but
        // empty gives false.
        return editText != null && (editText.hasFocus() || endIconView.hasFocus()) && editText.getText().length() > 0;
    }
}
