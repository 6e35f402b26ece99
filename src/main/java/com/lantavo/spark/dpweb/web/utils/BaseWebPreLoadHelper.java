/*
 * Preloads a list of URLs in hidden WebViews and reports once which loaded and which failed.
 * preLoadUrls records the pending URLs and the callback, then defers work to an idle handler on
 * the main looper. PreloadWebViewClient instances report each outcome back through deliverResult
 * and finish. Two atomic flags guard the ends: resultDelivered lets the callback run at most once,
 * and completed lets finish tear down at most once. onDestroy ends the preload as interrupted,
 * while a memory trim at moderate level or above only releases the WebViews and the idle handler.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import androidx.fragment.app.FragmentActivity;

import com.lantavo.spark.dpweb.BridgeWebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseWebPreLoadHelper implements DefaultLifecycleObserver {

    public final FragmentActivity activity;

    public PreloadIdleHandler idleHandler;

    /**
     * Set to null after delivery, so the callback is not held afterwards.
     */
    public Function1<? super PreloadResult, Unit> resultCallback;

    public final AtomicBoolean completed;

    public final AtomicBoolean resultDelivered;

    /**
     * May be null; release empties it and then sets it to null.
     */
    public ArrayList<BridgeWebView> webViews;

    public ComponentCallbacks2 componentCallbacks;

    /**
     * URLs of the current request, emptied once a result is delivered; finish checks this to
     * decide whether a result is still owed.
     */
    public Set<String> pendingUrls;

    public BaseWebPreLoadHelper(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.completed = new AtomicBoolean(false);
        this.resultDelivered = new AtomicBoolean(false);
        this.pendingUrls = EmptySet.INSTANCE;
        runOnMainThread(new PreloadLifecycleAction(this, 1));
        componentCallbacks = new ComponentCallbacks2() {
            @Override
            public final void onConfigurationChanged(Configuration configuration) {
                Intrinsics.checkNotNullParameter(configuration, "newConfig");
            }

            @Override
            public final void onLowMemory() {
            }

            @Override
            public final void onTrimMemory(int trimLevel) {
                // TRIM_MEMORY_MODERATE and higher levels release the helper, while lower levels
                // such as UI_HIDDEN do not. Releasing neither delivers a result nor marks the
                // helper completed.
                if (trimLevel >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                    BaseWebPreLoadHelper.this.release();
                }
            }
        };
        activity.registerComponentCallbacks(componentCallbacks);
    }

    /**
     * Teardown order: stop, blank the page, clear state, then destroy. Any exception is captured
     * and discarded, so teardown never throws.
     */
    public static void destroyWebView(BridgeWebView webView) {
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.clearFormData();
                webView.setWebChromeClient(null);
                webView.destroy();
            }
        } catch (Throwable e) {
        }
    }

    public final void runOnMainThread(Function0<Unit> action) {
        // Runs the action inline when already on the main thread, keeping call order; otherwise it
        // is posted through the activity.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.invoke();
            return;
        }
        this.activity.runOnUiThread(action::invoke);
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        finish(true);
    }

    public final void deliverResult(PreloadResult result) {
        // compareAndSet makes delivery one-shot across threads, so a second result, such as
        // finish's pending-only result after a client already delivered, is dropped.
        if (this.resultDelivered.compareAndSet(false, true)) {
            Function1<? super PreloadResult, Unit> callback = this.resultCallback;
            if (callback != null) {
                callback.invoke(result);
            }
            // Emptying pendingUrls here means a later finish skips building a pending-only result.
            this.resultCallback = null;
            this.pendingUrls = EmptySet.INSTANCE;
        }
    }

    /**
     * Starts loading the URLs, one hidden WebView each, when the main looper next goes idle; the
     * callback gets the outcome once.
     */
    public final void preLoadUrls(List<String> urls, Function1<? super PreloadResult, Unit> callback) {
        runOnMainThread(() -> {
            // Must run on the main thread, because Looper.myQueue() is then the main looper's
            // queue that the idle handler attaches to.
            this.pendingUrls = CollectionsKt.toSet(urls);
            this.resultCallback = callback;
            // A second call replaces the callback and idle handler, but completed and
            // resultDelivered are never reset, so only the first preload's result can be
            // delivered.
            this.idleHandler = new PreloadIdleHandler(this, urls);
            Looper.myQueue().addIdleHandler(this.idleHandler);
            return Unit.INSTANCE;
        });
    }

    /**
     * Delivers the result and tears the helper down.
     */
    public final void notifyResult(PreloadResult result) {
        deliverResult(result);
        // After this delivery, finish finds pendingUrls empty and goes straight to teardown.
        finish(result.interruptedByLifecycle);
    }

    public final void finish(boolean interruptedByLifecycle) {
        // Example: if onDestroy runs before any URL completes, finish(true) delivers the pending
        // {a, b} in the failed position with interrupted set to true, then tears down on the main
        // thread.
        if (this.completed.compareAndSet(false, true)) {
            if (!this.pendingUrls.isEmpty()) {
                deliverResult(new PreloadResult(EmptySet.INSTANCE, this.pendingUrls, interruptedByLifecycle));
            }
            runOnMainThread(new PreloadLifecycleAction(this, 0));
        }
    }

    public final void release() {
        // Any failure is swallowed, so release can be called from a memory callback without
        // throwing.
        try {
            PreloadIdleHandler preloadIdleHandler = this.idleHandler;
            if (preloadIdleHandler != null) {
                runOnMainThread(new PreloadIdleAction(preloadIdleHandler, 0, this));
            }
            this.idleHandler = null;
            // Removing through the iterator empties the list without a
            // ConcurrentModificationException.
            ArrayList<BridgeWebView> webViewList = this.webViews;
            if (webViewList != null) {
                Iterator<BridgeWebView> it = webViewList.iterator();
                while (it.hasNext()) {
                    BridgeWebView next = it.next();
                    if (next != null) {
                        destroyWebView(next);
                    }
                    it.remove();
                }
            }
            this.webViews = null;
        } catch (Throwable e) {
        }
    }
}
