/*
 * Handles a tap on the positive button of an activity's security dialog. It first offers the click
 * to the app's SecurityDialogListener. Unless that returns true, it closes every activity tracked
 * by JsActivityStackManager.
 */
package app.webview;

import android.view.View;

import com.lantavo.spark.dpweb.ui.JsWebViewActivity;
import com.lantavo.spark.dpweb.utils.JsActivityStackManager;
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener;

import kotlin.ResultKt;

public final class WebActivityPositiveClickListener implements View.OnClickListener {
    public final JsWebViewActivity activity;
    public final String step;
    public final String code;
    public final String msg;

    public WebActivityPositiveClickListener(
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
    public final void onClick(View view) {
        JsWebViewActivity act = activity;
        // Once the activity's securityDialog has been cleared, a click does nothing.
        if (act.securityDialog == null) {
            return;
        }
        boolean handled = false;
        if (act.app != null) {
            SecurityDialogListener listener = act.app.getSecurityDialogListener();
            Boolean result;
            if (listener != null) {
                result = listener.onPositiveClick(act, act.app, step, code, msg);
            } else {
                result = null;
            }
            // A missing app, a missing listener or a null result all count as unhandled and lead
            // to finishAll.
            handled = result != null ? result : false;
        }
        if (!handled) {
            try {
                // Fall back to the stack manager when no listener handled the click
                JsActivityStackManager.instance.finishAll();
            } catch (Throwable t) {
                // A Throwable from finishAll is wrapped into a Result failure and dropped, so it
                // never reaches the click dispatcher.
                ResultKt.createFailure(t);
            }
        }
    }
}
