package com.lantavo.spark.dpweb.web.listener;

import base.BaseActivity;

import java.net.URL;

public interface NavigationBackInterceptListener {
    /**
     * The boolean return reports whether the back navigation was intercepted.
     */
    boolean onBackIntercept(BaseActivity activity, URL url, int destination, String pageName);
}
