package app.webview;

import android.content.DialogInterface;

import com.lantavo.spark.dpweb.ui.JsWebViewActivity;
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener;

public final class WebActivityDialogDismissListener implements DialogInterface.OnDismissListener {
    public final JsWebViewActivity activity;
    public final String dialogTitle;
    public final String dialogMessage;
    public final String dialogData;

    public WebActivityDialogDismissListener(
            JsWebViewActivity activity,
            String dialogTitle,
            String dialogMessage,
            String dialogData
    ) {
        this.activity = activity;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
        this.dialogData = dialogData;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        JsWebViewActivity act = activity;
        act.securityAlertShown = false;
        // The listener is told only when both the app and the dialog reference are still present.
        if (act.app != null && act.securityDialog != null) {
            SecurityDialogListener listener = act.app.getSecurityDialogListener();
            if (listener != null) {
                listener.onDismiss(act, act.app, dialogTitle, dialogMessage, dialogData);
            }
        }
    }
}
