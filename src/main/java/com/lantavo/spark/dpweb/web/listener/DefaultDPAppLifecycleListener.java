/*
 * Baseline lifecycle listener. Every callback only null-checks its arguments, and onError also
 * logs the error code and message. The miniApp argument is never checked, so it may be null. The
 * class is not final, so a subclass can override just the events it needs.
 */
package com.lantavo.spark.dpweb.web.listener;

import kotlin.jvm.internal.Intrinsics;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.utils.MiniLogUtils;
import com.lantavo.spark.dpweb.web.dpapp.DPApp;

import androidx.fragment.app.FragmentActivity;

public class DefaultDPAppLifecycleListener implements DPAppLifecycleListener {
    @Override
    public void onClose(FragmentActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(pageName, "pageName");
    }

    @Override
    public void onError(FragmentActivity activity, DPApp miniApp, JsException jsException, String pageName) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The label differs from the parameter name; it only appears in the exception message when
        // jsException is null.
        Intrinsics.checkNotNullParameter(jsException, "exception");
        Intrinsics.checkNotNullParameter(pageName, "pageName");
        // The only callback in this class that produces any output.
        MiniLogUtils.INSTANCE.outerLog("Lifecycle onError: code=" + jsException.getErrCode() + ", msg=" + jsException.getMsg());
    }

    @Override
    public void onLaunch(FragmentActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(pageName, "pageName");
    }

    @Override
    public void onPause(FragmentActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(pageName, "pageName");
    }

    @Override
    public void onResume(FragmentActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(pageName, "pageName");
    }
}
