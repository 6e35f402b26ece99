/*
 * Callbacks for a mini app's security dialog: one on dismissal, and one on a positive click that
 * returns a boolean. Each receives the title, content and page name.
 */
package com.lantavo.spark.dpweb.web.listener;

import com.lantavo.spark.dpweb.web.dpapp.DPApp;

import androidx.fragment.app.FragmentActivity;

public interface SecurityDialogListener {
    void onDismiss(FragmentActivity activity, DPApp miniApp, String title, String content, String pageName);

    boolean onPositiveClick(FragmentActivity activity, DPApp miniApp, String title, String content, String pageName);
}
