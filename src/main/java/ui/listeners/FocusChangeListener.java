/*
 * Routes focus changes to an end icon delegate by kind: kind 0 re-evaluates and animates the
 * clear-text icon, and every other kind updates a dropdown's focus state.
 */
package ui.listeners;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final EndIconDelegate target;

    public  FocusChangeListener(EndIconDelegate endIconDelegate, int kindValue)
    {
        kind = kindValue;
        target = endIconDelegate;
    }


    public final void onFocusChange(View view, boolean hasFocus)
    {
        // Kind 0 is the clear-text icon. Every other kind casts target to a dropdown.
        switch(kind)
        {
        default:
            DropdownEndIconDelegate dropdown = (DropdownEndIconDelegate)target;
            // focused is stored before refreshIconState so that the refresh reads the new value.
            dropdown.focused = hasFocus;
            dropdown.refreshIconState();
            // Losing focus also unchecks the icon and marks the popup as not showing.
            if(!hasFocus)
            {
                dropdown.setEndIconChecked(false);
                dropdown.popupShowing = false;
            }
            return;

        case 0:
            ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate)target;
            delegate.animateToState(delegate.shouldShowEndIcon());
            return;
        }
    }
}
