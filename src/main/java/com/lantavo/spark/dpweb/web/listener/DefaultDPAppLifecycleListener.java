package com.lantavo.spark.dpweb.web.listener;

import kotlin.jvm.internal.Intrinsics;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.utils.MiniLogUtils;
import com.lantavo.spark.dpweb.web.dpapp.DPApp;

import base.BaseActivity;

/**
 * No-op implementation to extend; only onError does something, writing the error code and message
 * to the outer log. Activity, exception and page name must be non-null, or the Intrinsics checks
 * throw.
 */
public class DefaultDPAppLifecycleListener implements DPAppLifecycleListener {
    @Override
    public void onClose(BaseActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.e(activity, "activity");
        Intrinsics.e(pageName, "pageName");
    }

    @Override
    public void onError(BaseActivity activity, DPApp miniApp, JsException jsException, String pageName) {
        Intrinsics.e(activity, "activity");
        Intrinsics.e(jsException, "exception");
        Intrinsics.e(pageName, "pageName");
        MiniLogUtils.INSTANCE.outerLog("Lifecycle onError: code=" + jsException.getErrCode() + ", msg=" + jsException.getMsg());
    }

    @Override
    public void onLaunch(BaseActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.e(activity, "activity");
        Intrinsics.e(pageName, "pageName");
    }

    @Override
    public void onPause(BaseActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.e(activity, "activity");
        Intrinsics.e(pageName, "pageName");
    }

    @Override
    public void onResume(BaseActivity activity, DPApp miniApp, String pageName) {
        Intrinsics.e(activity, "activity");
        Intrinsics.e(pageName, "pageName");
    }
}
