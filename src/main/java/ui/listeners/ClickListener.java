/*
 * One click listener class in which the int kind picks the action: clearing a clear-text field,
 * forwarding to a dropdown end icon, toggling password masking, doing nothing for kind 3, or, for
 * any other kind, starting an eSIM subscription download from an activity. target is cast to the
 * type each kind expects, so pairing a kind with the wrong target fails with ClassCastException on
 * click.
 */
package ui.listeners;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavo.en.sparkapp.ui.activity.EsimActivity;

import app.authcode.EuiccHelper;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kindValue, Object targetObject) {
        this.kind = kindValue;
        this.target = targetObject;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Without text, clearing is skipped, but the icon is refreshed whenever editText
                // is set.
                ClearTextEndIconDelegate clearTextDelegate = (ClearTextEndIconDelegate) this.target;
                EditText editText = clearTextDelegate.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.refreshIconState();
                    return;
                }
                return;
            case 1:
                ((DropdownEndIconDelegate) this.target).onEndIconClicked();
                return;
            case 2:
                PasswordVisibilityEndIconDelegate passwordDelegate = (PasswordVisibilityEndIconDelegate) this.target;
                TextView passwordField = passwordDelegate.textField;
                if (passwordField != null) {
                    // The caret position is read before the transformation changes and restored
                    // after it; a negative value, which means there is no selection, skips the
                    // restore.
                    int selectionEnd = passwordField.getSelectionEnd();
                    TextView currentPasswordField = passwordDelegate.textField;
                    // A field without the password transformation gets it and becomes masked; a
                    // masked field has it removed and shows plain text.
                    if (currentPasswordField == null || !(currentPasswordField.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordDelegate.textField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordDelegate.textField.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordDelegate.textField.setSelection(selectionEnd);
                    }
                    passwordDelegate.refreshIconState();
                    return;
                }
                return;
            case 3:
                // The date picker's header toggle (calendar or text input) works only on the
                // picker's private state, which has no public route; MaterialDatePicker installs
                // its own listener for it.
                return;
            default:
                EsimActivity esimActivity = (EsimActivity) this.target;
                Toast.makeText(esimActivity, "Clicked", Toast.LENGTH_SHORT).show();
                // The eUICC calls need API 28, so on older devices the click only shows the toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    EuiccManager euiccManager = esimActivity.euiccManager;
                    // A missing or disabled eUICC manager logs a message and returns without
                    // starting a download.
                    if (euiccManager == null || !euiccManager.isEnabled()) {
                        Log.i("devlog", "此设备不支持 eSIM");
                        return;
                    }
                    EuiccInfo euiccInfo = euiccManager.getEuiccInfo();
                    Log.i("devlog", "osVer " + (euiccInfo != null ? euiccInfo.getOsVersion() : null) + " ");
                    // The callback intent is limited to this app's package, so the broadcast
                    // reaches only this app's receivers.
                    Intent intent = new Intent(esimActivity.downloadAction);
                    intent.setPackage(esimActivity.getPackageName());
                    // FLAG_MUTABLE lets the sender add result extras when it fires the broadcast;
                    // FLAG_UPDATE_CURRENT, with request code 0, reuses a matching pending intent
                    // and replaces its extras.
                    EuiccHelper.downloadSubscription(euiccManager, DownloadableSubscription.forActivationCode(esimActivity.activationCode), PendingIntent.getBroadcast(esimActivity.getBaseContext(), 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    return;
                }
                return;
        }
    }
}
