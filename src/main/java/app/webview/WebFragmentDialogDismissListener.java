package app.webview;

import android.content.DialogInterface;

import com.lantavo.spark.dpweb.ui.JsWebViewFragment;
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener;

import androidx.fragment.app.FragmentActivity;

public final class WebFragmentDialogDismissListener implements DialogInterface.OnDismissListener {
    public final JsWebViewFragment fragment;
    public final FragmentActivity host;
    public final String dialogTitle;
    public final String dialogMessage;
    public final String dialogData;

    public WebFragmentDialogDismissListener(
            JsWebViewFragment fragment,
            FragmentActivity host,
            String dialogTitle,
            String dialogMessage,
            String dialogData
    ) {
        this.fragment = fragment;
        this.host = host;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
        this.dialogData = dialogData;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        JsWebViewFragment f = fragment;
        f.securityAlertShown = false;
        // Notifies only while the fragment still has its app and dialog; the host activity is
        // passed rather than the fragment.
        if (f.dpApp != null && f.securityDialog != null) {
            SecurityDialogListener listener = f.dpApp.getSecurityDialogListener();
            if (listener != null) {
                listener.onDismiss(host, f.dpApp, dialogTitle, dialogMessage, dialogData);
            }
        }
    }
}
