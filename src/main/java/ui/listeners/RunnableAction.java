/*
 * A Runnable whose kind chooses one deferred action on an untyped target. The actions are: showing
 * the clear-text icon, syncing a dropdown icon with its popup, re-laying out a TextInputLayout's
 * edit text, recreating an activity, invalidating an options menu, or invoking a Kotlin Function0.
 * Kinds other than 0 to 4 and 9 do nothing, and target is cast per kind, so it must match the type
 * that kind expects.
 */
package ui.listeners;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

import kotlin.jvm.functions.Function0;

public final class RunnableAction implements Runnable {
    public final int kind;
    public final Object target;

    public  RunnableAction(int kindValue, Object targetObject)
    {
        kind = kindValue;
        target = targetObject;
    }


    public final void run()
    {
        switch(kind)
        {
        case 0:
            ((ClearTextEndIconDelegate)target).animateToState(true);
            return;

        case 1:
            {
                DropdownEndIconDelegate dropdown = (DropdownEndIconDelegate)target;
                // The icon's checked state and the popupShowing flag both take the popup's current
                // state, so the two agree after this runs.
                boolean popupShowing = dropdown.dropdownView.isPopupShowing();
                dropdown.setEndIconChecked(popupShowing);
                dropdown.popupShowing = popupShowing;
                return;
            }

        case 2:
            ((TextInputLayout)target).getEditText().requestLayout();
            return;

        case 3:
            {
                Activity activity = (Activity)target;
                // A finishing activity is left alone, so the task does nothing once the activity
                // is closing.
                if(!activity.isFinishing())
                {
                    int sdk = Build.VERSION.SDK_INT;
                    if(sdk >= Build.VERSION_CODES.P)
                    {
                        activity.recreate();
                    } else
                    {
                        // Below API 28 ActivityCompat relaunches through the activity thread where it
                        // can, and falls back to plain recreate() otherwise.
                        ActivityCompat.recreate(activity);
                    }
                }
                return;
            }

        case 4:
            ((ComponentActivity)target).invalidateOptionsMenu();
            return;

        case 9:
            ((Function0)target).invoke();
            return;
        }
    }
}
