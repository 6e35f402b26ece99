/*
 * Two callbacks for a JsWebViewFragment. Soft-keyboard changes set the bottom padding of the
 * fragment's contentContainer, so content stays above the keyboard. A blank-page report from the
 * BridgeWebView is logged, then sent as an "h5_white_screen" JsException to the SDK's global error
 * listener and to the DPApp's lifecycle listener. Each null listener or container is skipped on
 * its own.
 */
package app.webview;

import android.view.View;

import com.lantavo.spark.dpweb.BridgeWebView;
import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.ui.JsWebViewFragment;
import com.lantavo.spark.dpweb.utils.KeyboardUtils;
import com.lantavo.spark.dpweb.utils.MiniLogUtils;
import com.lantavo.spark.dpweb.utils.ViewUtils;
import com.lantavo.spark.dpweb.web.DPSDK;
import com.lantavo.spark.dpweb.web.dpapp.DPApp;
import com.lantavo.spark.dpweb.web.listener.DPAppLifecycleListener;

import androidx.fragment.app.FragmentActivity;

public final class WebFragmentCallbacks implements KeyboardUtils.OnSoftInputChangedListener, BridgeWebView.BlankMonitorCallback {
    public final JsWebViewFragment fragment;

    public WebFragmentCallbacks(JsWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSoftInputChanged(int height) {
        JsWebViewFragment f = fragment;
        ViewUtils.instance.getClass();
        // Treat anything taller than 100dp as an open keyboard
        if (height > (int) (f.requireContext().getResources().getDisplayMetrics().density * 100f + 0.5f)) {
            View contentView = fragment.contentContainer;
            if (contentView != null) {
                contentView.setPadding(0, 0, 0, height);
            }
        } else {
            // Heights at or below the threshold, including 0 when the keyboard closes, clear the
            // bottom padding.
            View contentView = fragment.contentContainer;
            if (contentView != null) {
                contentView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onBlank() {
        MiniLogUtils.INSTANCE.outerLog("WebView white screen detected");
        FragmentActivity activity = fragment.getActivity();
        // When the fragment has no activity, only the log line above is written and neither
        // listener is told.
        if (activity != null) {
            DPSDK.GlobalErrorListener globalErrorListener = DPSDK.INSTANCE.getGlobalErrorListener();
            if (globalErrorListener != null) {
                globalErrorListener.onError(new JsException("h5_white_screen", "White screen detected"));
            }
            DPApp miniApp = fragment.dpApp;
            if (miniApp != null) {
                DPAppLifecycleListener lifecycleListener = miniApp.getDPAppLifecycleListener();
                if (lifecycleListener != null) {
                    // The lifecycle listener gets its own JsException instance, separate from the
                    // one sent to the global listener.
                    JsException exception = new JsException("h5_white_screen", "White screen detected");
                    // The fragment's reportPageName goes along so the error can be tied to a page.
                    lifecycleListener.onError(activity, fragment.dpApp, exception, fragment.reportPageName);
                }
            }
        }
    }
}
