package ui.listeners;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final EndIconDelegate target;

    public  FocusChangeListener(EndIconDelegate endiconDelegate, int i)
    {
        kind = i;
        target = endiconDelegate;
    }


    public final void onFocusChange(View view, boolean z)
    {
        // Kind 0 is the password toggle. Every other kind casts target to a dropdown.
        switch(kind)
        {
        default:
            DropdownEndIconDelegate dropdown = (DropdownEndIconDelegate)target;
            dropdown.focused = z;
            dropdown.q();
            // Losing focus unchecks the end icon and clears popupShowing, so the next focus starts
            // from closed.
            if(!z)
            {
                dropdown.setEndIconChecked(false);
                dropdown.popupShowing = false;
            }
            return;

        case 0:
            PasswordToggleEndIconDelegate delegate = (PasswordToggleEndIconDelegate)target;
            delegate.animateToState(delegate.shouldShowEndIcon());
            return;
        }
    }
}
