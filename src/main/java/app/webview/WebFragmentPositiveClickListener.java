/*
 * Handles a tap on the positive button of a fragment's security dialog. The DPApp's
 * SecurityDialogListener decides first, and a true result ends the work there. Otherwise every
 * activity tracked by JsActivityStackManager is finished, and the fragment's host activity is
 * finished too.
 */
package app.webview;

import android.view.View;

import com.lantavo.spark.dpweb.ui.JsWebViewFragment;
import com.lantavo.spark.dpweb.utils.JsActivityStackManager;
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener;

import androidx.fragment.app.FragmentActivity;
import kotlin.ResultKt;

public final class WebFragmentPositiveClickListener implements View.OnClickListener {
    public final JsWebViewFragment fragment;
    public final FragmentActivity host;
    public final String step;
    public final String code;
    public final String msg;

    public WebFragmentPositiveClickListener(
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
    public final void onClick(View view) {
        JsWebViewFragment f = fragment;
        // Once the fragment's securityDialog has been cleared, a click does nothing.
        if (f.securityDialog == null) {
            return;
        }
        boolean handled = false;
        if (f.dpApp != null) {
            SecurityDialogListener listener = f.dpApp.getSecurityDialogListener();
            Boolean result;
            if (listener != null) {
                result = listener.onPositiveClick(host, f.dpApp, step, code, msg);
            } else {
                result = null;
            }
            // A missing dpApp, a missing listener or a null result all count as unhandled.
            handled = result != null ? result : false;
        }
        if (!handled) {
            try {
                JsActivityStackManager.instance.finishAll();
            } catch (Throwable t) {
                // A Throwable from finishAll is wrapped and dropped, so execution still reaches
                // host.finish below.
                ResultKt.createFailure(t);
            }
            // The stack manager tracks only JsWebViewActivity, so the fragment's own host is closed here.
            host.finish();
        }
    }
}
