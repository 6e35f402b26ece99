/*
 * Makes the WebView visible once its load progress reaches 100; the context passed to the
 * constructor is not used.
 */
package com.lantavo.spark.dpweb.utils.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    public MyWebChromeClient(Context context) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only the final value 100 shows the view, and this client never hides it.
        if (newProgress == 100) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
