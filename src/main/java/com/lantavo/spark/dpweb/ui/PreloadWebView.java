/*
 * Hands out LollipopFixedWebView instances to activities, taking one from a shared stack first
 * when the stack holds any. A new view is built on a MutableContextWrapper around the Application,
 * and its base context is then switched to the activity that asks for it.
 * registerLifecycleCallbacks queues a WebViewPreloadIdleHandler, given this singleton and the
 * application, on the current looper's idle queue each time any activity is created or destroyed.
 */
package com.lantavo.spark.dpweb.ui;

import android.app.Activity;
import android.app.Application;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Looper;

import com.lantavo.spark.dpweb.utils.webview.WebViewUtils;

import java.util.Stack;

import app.webview.WebViewPreloadIdleHandler;

public class PreloadWebView {

    /**
     * WebView缓存池
     */
    public static final Stack<LollipopFixedWebView> viewPool = new Stack<>();

    /**
     * 获得WebView，优先从缓存池中取
     */
    public static LollipopFixedWebView obtainWebView(Activity activity) {
        // The stack is last in, first out, so the most recently pushed view is reused first. Its
        // wrapper's base context is pointed at the new activity before it is returned.
        if (viewPool != null && !viewPool.isEmpty()) {
            LollipopFixedWebView lollipopFixedWebView = viewPool.pop();
            ((MutableContextWrapper) lollipopFixedWebView.getContext()).setBaseContext(activity);
            return lollipopFixedWebView;
        }
        // Wrapping the Application instead of the activity lets the base context be swapped later
        // without rebuilding the view.
        MutableContextWrapper contextWrapper = new MutableContextWrapper(activity.getApplication());
        LollipopFixedWebView webView = new LollipopFixedWebView(contextWrapper);
        WebViewUtils.initWebView(webView);
        ((MutableContextWrapper) webView.getContext()).setBaseContext(activity);
        return webView;
    }

    private PreloadWebView() {
    }


    /**
     * The nested Holder class creates the instance on first access to Holder, so it is built
     * lazily without explicit locking.
     */
    public static PreloadWebView getInstance() {
        return Holder.instance;
    }

    public static class Holder {
        public static final PreloadWebView instance = new PreloadWebView();

        private Holder() {
        }
    }


    public final void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public final void onActivityCreated(Activity activity, Bundle bundle) {
                // Activity lifecycle callbacks run on the main thread, so the handler is queued on
                // the main looper and runs when that queue goes idle.
                Looper.myQueue().addIdleHandler(new WebViewPreloadIdleHandler(PreloadWebView.this, application));
            }

            @Override
            public final void onActivityPaused(Activity activity) {
            }

            @Override
            public final void onActivityResumed(Activity activity) {
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                // Destroying an activity queues another idle handler, just like creation does.
                Looper.myQueue().addIdleHandler(new WebViewPreloadIdleHandler(PreloadWebView.this, application));
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
            }

            @Override
            public final void onActivityStopped(Activity activity) {
            }
        });
    }

}
