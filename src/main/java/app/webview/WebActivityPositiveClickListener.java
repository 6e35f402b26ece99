package app.webview;

import android.view.View;

import com.lantavo.spark.dpweb.ui.JsWebViewActivity;
import com.lantavo.spark.dpweb.utils.JsActivityStackManager;
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener;

import kotlin.ResultKt;

public final class WebActivityPositiveClickListener implements View.OnClickListener {
    public final JsWebViewActivity activity;
    public final String dialogTitle;
    public final String dialogMessage;
    public final String dialogData;

    public WebActivityPositiveClickListener(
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

    /**
     * Does nothing once the activity's dialog reference is gone.
     */
    @Override
    public final void onClick(View view) {
        JsWebViewActivity act = activity;
        if (act.securityDialog == null) {
            return;
        }
        boolean handled = false;
        if (act.app != null) {
            SecurityDialogListener listener = act.app.getSecurityDialogListener();
            Boolean result;
            if (listener != null) {
                result = listener.onPositiveClick(act, act.app, dialogTitle, dialogMessage, dialogData);
            } else {
                result = null;
            }
            // A null result, a missing listener or a missing app all count as unhandled.
            handled = result != null ? result : false;
        }
        // Any failure while finishing activities is reported instead of thrown from the click
        // handler.
        if (!handled) {
            try {
                // Fall back to the stack manager when no listener handled the click
                JsActivityStackManager.instance.finishAll();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
    }
}
