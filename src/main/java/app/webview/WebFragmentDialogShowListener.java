/*
 * When a fragment's security dialog is shown, sets its window to the screen width minus a margin
 * on each side, with the height wrapping its content. It then replaces the positive button's click
 * handling with a WebFragmentPositiveClickListener that carries the fragment, the host activity,
 * step, code and msg. A direct button listener bypasses the AlertDialog's own click handling, so
 * the dialog no longer closes by itself on that button.
 */
package app.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.lantavo.spark.dpweb.ui.JsWebViewFragment;
import com.lantavo.spark.dpweb.utils.ViewUtils;

import androidx.fragment.app.FragmentActivity;

public final class WebFragmentDialogShowListener implements DialogInterface.OnShowListener {
    /**
     * The activity whose display width sizes the dialog; it is also passed on to the click
     * listener.
     */
    public final FragmentActivity host;
    public final JsWebViewFragment fragment;
    public final String step;
    public final String code;
    public final String msg;

    public WebFragmentDialogShowListener(
            JsWebViewFragment fragment,
            FragmentActivity host,
            String step,
            String code,
            String msg
    ) {
        this.host = host;
        this.fragment = fragment;
        this.step = step;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        FragmentActivity act = host;
        JsWebViewFragment f = fragment;
        // The width comes from the host's resources, while the density on the lines below comes
        // from the fragment's context.
        DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
        ViewUtils.instance.getClass();
        // requireContext throws if the fragment is no longer attached when the dialog is shown.
        Context ctx = f.requireContext();
        // 15dp margin on each side of the dialog
        int paddingPx = (int) (ctx.getResources().getDisplayMetrics().density * 15f + 0.5f);
        // For example 1080px minus 2 × 45px gives 990px; the height keeps wrapping its content.
        int customWidthPx = displayMetrics.widthPixels - (2 * paddingPx);
        Window window = null;
        // Without a securityDialog on the fragment, both the resize and the button wiring are
        // skipped.
        Dialog shownDialog = f.securityDialog;
        if (shownDialog != null) {
            window = shownDialog.getWindow();
        }
        if (window != null) {
            window.setLayout(customWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final View button;
        AlertDialog alertDialog = f.securityDialog;
        if (alertDialog != null) {
            button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        } else {
            button = null;
        }
        if (button != null) {
            // A new click listener is built on every show, with the same values this listener
            // holds.
            button.setOnClickListener(new WebFragmentPositiveClickListener(f, act, step, code, msg));
        }
    }
}
