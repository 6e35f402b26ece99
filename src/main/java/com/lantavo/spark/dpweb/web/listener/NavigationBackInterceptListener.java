/*
 * Callback consulted on back navigation with the activity, page URL, an integer destination and
 * the page name.
 */
package com.lantavo.spark.dpweb.web.listener;

import androidx.fragment.app.FragmentActivity;

import java.net.URL;

public interface NavigationBackInterceptListener {
    boolean onBackIntercept(FragmentActivity activity, URL url, int destination, String pageName);
}
