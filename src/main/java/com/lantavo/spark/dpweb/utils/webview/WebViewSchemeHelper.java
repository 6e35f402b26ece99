/*
 * Decides whether a URL the WebView is about to load should be handled outside it. Returns true
 * when the URL was launched or consumed, and false when the WebView should load it itself.
 */
package com.lantavo.spark.dpweb.utils.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lantavo.spark.dpweb.utils.EmailUtils;

import java.net.URISyntaxException;

public class WebViewSchemeHelper {

    public static boolean handleScheme(Activity act, String url) {
        if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector means the parsed intent can only resolve
                // through its action, data and browsable category, not through a named component.
                intent.setComponent(null);
                intent.setSelector(null);
                if (act.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    act.startActivityIfNeeded(intent, -1);
                }
                return true;
            } catch (URISyntaxException e) {
            }
        }

        if ("about:blank".equals(url) || url.startsWith("http") || url.startsWith("https")
                || url.startsWith("yy://")) {
            return false;
        } else {
            try {
                if (url.startsWith("mailto:")) {
                    EmailUtils.openMailtoUrl(act, url);
                    return true;
                }
                // Hand any other scheme over to the system
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                act.startActivity(intent);
                return true;
            } catch (Exception ignored) {

            }
        }

        // Reached only when launching the mail or view intent threw, which leaves the URL to the
        // WebView.
        return false;
    }
}
