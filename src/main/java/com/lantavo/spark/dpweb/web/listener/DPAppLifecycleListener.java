package com.lantavo.spark.dpweb.web.listener;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.web.dpapp.DPApp;

import base.BaseActivity;

/**
 * Callbacks for a DPApp's lifecycle; each one also receives the hosting activity and a page name.
 */
public interface DPAppLifecycleListener {
    void onClose(BaseActivity activity, DPApp miniApp, String str);

    void onError(BaseActivity activity, DPApp miniApp, JsException jsException, String str);

    void onLaunch(BaseActivity activity, DPApp miniApp, String str);

    void onPause(BaseActivity activity, DPApp miniApp, String str);

    void onResume(BaseActivity activity, DPApp miniApp, String str);
}
