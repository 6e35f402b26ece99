/*
 * Watches one hidden preload WebView and records whether its URL loaded or failed. It shares the
 * success and failure sets, a completion counter and a notified flag with the other clients of the
 * same batch. The first terminal event, page finished or main-frame error, wins through the
 * per-URL finished flag: it destroys the WebView, drops it from the helper's list, and adds the
 * URL to one set. The client whose event brings the counter to totalCount hands the helper a copy
 * of both sets and finishes it.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Ref;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantavo.spark.dpweb.BridgeWebView;
import com.lantavo.spark.dpweb.ui.LollipopFixedWebView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PreloadWebViewClient extends WebViewClient {
    /**
     * Per-URL flag, set by whichever terminal event arrives first.
     */
    public final AtomicBoolean finished;
    public final BaseWebPreLoadHelper helper;
    public final LinkedHashSet<String> failedUrls;
    /**
     * Shared across the batch; each URL increments it once.
     */
    public final AtomicInteger completedCount;
    public final String url;
    /**
     * Shared across the batch, so exactly one client delivers the result.
     */
    public final AtomicBoolean notified;
    public final LinkedHashSet<String> successUrls;
    /**
     * Holds this client's WebView so it can be destroyed here; set to null once destroyed.
     */
    public final Ref.ObjectRef<LollipopFixedWebView> webViewRef;
    /**
     * The number of URLs in the batch, used as the threshold for delivery.
     */
    public final int totalCount;

    public PreloadWebViewClient(BaseWebPreLoadHelper helper,
                                             String url,
                                             AtomicBoolean finished,
                                             Ref.ObjectRef<LollipopFixedWebView> webViewRef,
                                             LinkedHashSet<String> successUrls,
                                             LinkedHashSet<String> failedUrls,
                                             AtomicInteger completedCount,
                                             int totalCount, AtomicBoolean notified) {
        super();
        this.helper = helper;
        this.url = url;
        this.finished = finished;
        this.webViewRef = webViewRef;
        this.successUrls = successUrls;
        this.failedUrls = failedUrls;
        this.completedCount = completedCount;
        this.totalCount = totalCount;
        this.notified = notified;
    }

    /**
     * Follows the same steps as the error path, but records into successUrls. Example with
     * totalCount 3: success, error, success bring the counter to 1, 2, 3, and the third call
     * delivers success {a, c} and failed {b}.
     */
    private static final Unit recordSuccess(BaseWebPreLoadHelper helper,
                                                      Ref.ObjectRef webViewRef, String url,
                                                      LinkedHashSet successUrls, LinkedHashSet failedUrls,
                                                      AtomicInteger completedCount, int totalCount, AtomicBoolean notified) {
        BaseWebPreLoadHelper.destroyWebView((BridgeWebView) webViewRef.element);
        ArrayList<BridgeWebView> webViewList = helper.webViews;
        if (webViewList != null) {
            webViewList.remove(webViewRef.element);
        }
        webViewRef.element = null;
        successUrls.add(url);
        // Uses >= with the notified flag, so that even if two clients both pass the threshold,
        // only one delivers.
        if (completedCount.incrementAndGet() >= totalCount && notified.compareAndSet(false, true)) {
            // toSet copies the sets, so the delivered result does not change when clients add to
            // them later; false marks the result as not interrupted.
            helper.deliverResult(new PreloadResult(CollectionsKt.toSet(successUrls), CollectionsKt.toSet(failedUrls), false, 4, null));
            helper.finish(false);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onPageFinished(WebView webView, String loadedUrl) {
        // Callbacks with a null or empty URL are ignored, so they do not count as a success.
        if (loadedUrl == null || loadedUrl.length() == 0) {
            return;
        }
        // After an error or an earlier finish, a later onPageFinished is ignored, so each URL is
        // counted once.
        if (!this.finished.compareAndSet(false, true)) {
            return;
        }
        recordSuccess(this.helper, this.webViewRef, this.url, this.successUrls, this.failedUrls, this.completedCount, this.totalCount, this.notified);
    }

    @Override
    public final void onPageStarted(WebView webView, String startedUrl, Bitmap bitmap) {
        super.onPageStarted(webView, startedUrl, bitmap);
        if (startedUrl == null || startedUrl.length() == 0) {
            return;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Subresource errors are ignored, and a null request is treated as a main-frame failure.
        if (webResourceRequest == null || webResourceRequest.isForMainFrame()) {
            if (!this.finished.compareAndSet(false, true)) {
                return;
            }
            Ref.ObjectRef<LollipopFixedWebView> ref = this.webViewRef;
            BaseWebPreLoadHelper baseWebPreLoadHelper = this.helper;
            BaseWebPreLoadHelper.destroyWebView((BridgeWebView) ref.element);
            ArrayList<BridgeWebView> webViewList = baseWebPreLoadHelper.webViews;
            if (webViewList != null) {
                webViewList.remove(ref.element);
            }
            ref.element = null;
            this.failedUrls.add(this.url);
            // Same one-shot delivery as on success, now with this URL counted as failed.
            if (this.completedCount.incrementAndGet() >= this.totalCount && this.notified.compareAndSet(false, true)) {
                baseWebPreLoadHelper.deliverResult(new PreloadResult(CollectionsKt.toSet(this.successUrls), CollectionsKt.toSet(this.failedUrls), false, 4, null));
                baseWebPreLoadHelper.finish(false);
            }
        }
    }
}
