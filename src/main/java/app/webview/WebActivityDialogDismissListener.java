/*
 * Runs when a JsWebViewActivity's security dialog is dismissed. It clears the activity's
 * securityAlertShown flag, then passes step, code and msg to the app's SecurityDialogListener, if
 * there is one.
 */
package app.webview;

import android.content.DialogInterface;

import com.lantavo.spark.dpweb.ui.JsWebViewActivity;
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener;

public final class WebActivityDialogDismissListener implements DialogInterface.OnDismissListener {
    public final JsWebViewActivity activity;
    public final String step;
    public final String code;
    public final String msg;

    public WebActivityDialogDismissListener(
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
    public final void onDismiss(DialogInterface dialogInterface) {
        JsWebViewActivity act = activity;
        // The flag is cleared before any null check, so it is reset even when there is no app or
        // no listener.
        act.securityAlertShown = false;
        // The listener is told only while the activity still holds a securityDialog.
        if (act.app != null && act.securityDialog != null) {
            SecurityDialogListener listener = act.app.getSecurityDialogListener();
            if (listener != null) {
                listener.onDismiss(act, act.app, step, code, msg);
            }
        }
    }
}
