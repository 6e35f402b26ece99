package ui.listeners;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Base of the end icon delegates: the text field layout and the end icon view they drive.
 */
public abstract class EndIconDelegate {
    public final TextInputLayout textInputLayout;
    public final CheckableImageButton endIconView;

    public EndIconDelegate(TextInputLayout textInputLayout, CheckableImageButton endIconView)
    {
        this.textInputLayout = textInputLayout;
        this.endIconView = endIconView;
    }

    /**
     * Unchecked unless a delegate with a checkable icon says otherwise.
     */
    public boolean isIconChecked()
    {
        return false;
    }

    /**
     * Refreshes the icon state: brings the checked state in line with the delegate and redraws it.
     */
    public final void refreshIconState()
    {
        // This reads isIconChecked, so subclasses call it after changing their own state. The
        // layout then redraws the drawable for the new checked state.
        endIconView.setChecked(isIconChecked());
        textInputLayout.refreshEndIconDrawableState();
    }
}
