/*
 * Derives the password toggle's checked state from the field instead of storing it, so
 * EndIconDelegate.refreshIconState reads the field's transformation at the moment it is called.
 */
package ui.listeners;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The end icon is checked while the password is shown as plain text.
 */
public final class PasswordVisibilityEndIconDelegate extends EndIconDelegate {
    public final EditText textField;

    public PasswordVisibilityEndIconDelegate(TextInputLayout textInputLayout, CheckableImageButton endIconView, EditText textField)
    {
        super(textInputLayout, endIconView);
        this.textField = textField;
    }

    @Override
    public boolean isIconChecked()
    {
        // A null field reads as unchecked; a missing or non-password transformation method reads
        // as checked, meaning the text is shown.
        return textField != null && !(textField.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
