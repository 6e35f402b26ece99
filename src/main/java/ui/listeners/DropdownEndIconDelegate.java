package ui.listeners;

import android.widget.AutoCompleteTextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The end icon is checked while the dropdown is open; clicking it opens or closes the dropdown.
 */
public final class DropdownEndIconDelegate extends EndIconDelegate {
    public final AutoCompleteTextView dropdownView;
    public boolean focused;
    public boolean popupShowing;
    public boolean endIconChecked;

    public DropdownEndIconDelegate(TextInputLayout textInputLayout, CheckableImageButton endIconView, AutoCompleteTextView dropdownView)
    {
        super(textInputLayout, endIconView);
        this.dropdownView = dropdownView;
    }

    @Override
    public boolean isIconChecked()
    {
        return endIconChecked;
    }

    public void setEndIconChecked(boolean checked)
    {
        // Only a real change refreshes the icon, so setting the same state twice does nothing.
        if(endIconChecked != checked)
        {
            endIconChecked = checked;
            refreshIconState();
        }
    }

    public void onEndIconClicked()
    {
        // A click settles the popup state, so popupShowing is cleared.
        popupShowing = false;
        // The checked state is flipped first, and then the dropdown is made to match: focused and
        // shown when checked, dismissed otherwise.
        setEndIconChecked(!endIconChecked);
        if(endIconChecked)
        {
            dropdownView.requestFocus();
            dropdownView.showDropDown();
        } else
        {
            dropdownView.dismissDropDown();
        }
    }
}
