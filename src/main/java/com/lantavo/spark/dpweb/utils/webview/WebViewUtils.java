package com.lantavo.spark.dpweb.utils.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Base settings every mini-app WebView gets, pooled or not (BridgeWebView itself turns JavaScript
 * on); the screens add their own on top.
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    public static void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Without DOM storage, page scripts have no localStorage or sessionStorage.
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Wide viewport with overview mode honours the page's viewport tag and fits wider pages to
        // the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
