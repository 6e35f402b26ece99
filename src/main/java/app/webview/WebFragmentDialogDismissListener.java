/*
 * Fragment version of the dismiss handling. On dismiss it clears the fragment's securityAlertShown
 * flag and then, if both dpApp and securityDialog are set, passes step, code and msg to the
 * DPApp's SecurityDialogListener. The listener receives the host activity given to the
 * constructor, not the fragment.
 */
package app.webview;

import android.content.DialogInterface;

import com.lantavo.spark.dpweb.ui.JsWebViewFragment;
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener;

import androidx.fragment.app.FragmentActivity;

public final class WebFragmentDialogDismissListener implements DialogInterface.OnDismissListener {
    public final JsWebViewFragment fragment;
    public final FragmentActivity host;
    public final String step;
    public final String code;
    public final String msg;

    public WebFragmentDialogDismissListener(
            JsWebViewFragment fragment,
            FragmentActivity host,
            String step,
            String code,
            String msg
    ) {
        this.fragment = fragment;
        this.host = host;
        this.step = step;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        JsWebViewFragment f = fragment;
        // The flag is reset first, whatever the dpApp and listener state.
        f.securityAlertShown = false;
        if (f.dpApp != null && f.securityDialog != null) {
            SecurityDialogListener listener = f.dpApp.getSecurityDialogListener();
            if (listener != null) {
                // The host activity is passed here because the listener expects an activity.
                listener.onDismiss(host, f.dpApp, step, code, msg);
            }
        }
    }
}
