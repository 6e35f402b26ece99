package app.authcode;

import android.util.Log;

import com.lantavo.en.sparkapp.ui.activity.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Error callback of MainActivity's config update (kind 2): logs the code and message; the entries
 * keep their layout visibility.
 */
public final class ConfigFailureCallback implements Function2<String, String, Unit> {
    public final int kind;
    public final MainActivity activity;

    public ConfigFailureCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String code, String msg) {
        // Both values are concatenated as given, so a null code or message shows up as the text
        // "null" in the log.
        Log.e(activity.logTag, "updateConfig failed: code=" + code + ", msg=" + msg);
        return Unit.INSTANCE;
    }
}
