/*
 * Callback contract for the life of a mini app page: launch, resume, pause, close, and errors
 * reported as JsException, each given the hosting activity and the page name.
 */
package com.lantavo.spark.dpweb.web.listener;

import com.lantavo.spark.dpweb.entity.JsException;
import com.lantavo.spark.dpweb.web.dpapp.DPApp;

import androidx.fragment.app.FragmentActivity;

public interface DPAppLifecycleListener {
    void onClose(FragmentActivity activity, DPApp miniApp, String pageName);

    void onError(FragmentActivity activity, DPApp miniApp, JsException jsException, String pageName);

    void onLaunch(FragmentActivity activity, DPApp miniApp, String pageName);

    void onPause(FragmentActivity activity, DPApp miniApp, String pageName);

    void onResume(FragmentActivity activity, DPApp miniApp, String pageName);
}
