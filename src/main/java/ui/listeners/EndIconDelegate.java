package ui.listeners;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Base of the end icon delegates: a is the text field layout and d the end icon view they drive.
 */
public abstract class EndIconDelegate {
    public final TextInputLayout a;
    public final CheckableImageButton d;

    public EndIconDelegate(TextInputLayout textInputLayout, CheckableImageButton endIconView)
    {
        this.a = textInputLayout;
        this.d = endIconView;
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
    public final void q()
    {
        d.setChecked(isIconChecked());
        a.refreshEndIconDrawableState();
    }
}
