package com.lantavo.spark.dpweb.web.listener;

import com.lantavo.spark.dpweb.web.dpapp.DPApp;

import base.BaseActivity;

public interface SecurityDialogListener {
    void onDismiss(BaseActivity activity, DPApp miniApp, String title, String content, String pageName);

    /**
     * Returns a boolean the caller acts on after the positive button is clicked.
     */
    boolean onPositiveClick(BaseActivity activity, DPApp miniApp, String title, String content, String pageName);
}
