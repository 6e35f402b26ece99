/*
 * When an activity's security dialog is shown, sets its window to the screen width minus a margin
 * on each side, with the height wrapping its content. It then puts a
 * WebActivityPositiveClickListener, carrying the same step, code and msg, on the dialog's positive
 * button.
 */
package app.webview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.lantavo.spark.dpweb.ui.JsWebViewActivity;
import com.lantavo.spark.dpweb.utils.ViewUtils;

public final class WebActivityDialogShowListener implements DialogInterface.OnShowListener {
    public final JsWebViewActivity activity;
    public final String step;
    public final String code;
    public final String msg;

    public WebActivityDialogShowListener(
            JsWebViewActivity activity,
            String step,
            String code,
            String msg
    ) {
        this.activity = activity;
        this.step = step;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        JsWebViewActivity act = activity;
        DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
        // Only dereferences the ViewUtils singleton; the dp-to-pixel conversion is done inline on
        // the next lines.
        ViewUtils.instance.getClass();
        // 15dp margin on each side of the dialog
        int paddingPx = (int) (act.getResources().getDisplayMetrics().density * 15f + 0.5f);
        // For example 1080px wide with 41px margins gives 998px; the height keeps
        // wrapping its content.
        int customWidthPx = displayMetrics.widthPixels - (2 * paddingPx);
        Window window = null;
        Dialog shownDialog = act.securityDialog;
        // With no securityDialog on the activity, both the resize and the button wiring are
        // skipped.
        if (shownDialog != null) {
            window = shownDialog.getWindow();
        }
        if (window != null) {
            window.setLayout(customWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final View button;
        AlertDialog alertDialog = act.securityDialog;
        if (alertDialog != null) {
            // AlertDialog buttons can be looked up once the dialog has been shown, which is why
            // this is done in onShow.
            button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        } else {
            button = null;
        }
        if (button != null) {
            // Setting the listener on the button itself replaces the dialog's own button handling.
            // A click therefore no longer closes the dialog automatically;
            // WebActivityPositiveClickListener decides what happens.
            button.setOnClickListener(new WebActivityPositiveClickListener(act, step, code, msg));
        }
    }
}
