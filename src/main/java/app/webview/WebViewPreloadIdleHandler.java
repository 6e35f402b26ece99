/*
 * A main-thread idle handler that adds one configured web view to PreloadWebView's shared static
 * pool while the pool holds fewer than two. It returns false, so the MessageQueue drops it after
 * its first idle pass, and each registration adds at most one view.
 */
package app.webview;

import android.app.Application;
import android.content.MutableContextWrapper;
import android.os.MessageQueue;

import com.lantavo.spark.dpweb.ui.LollipopFixedWebView;
import com.lantavo.spark.dpweb.ui.PreloadWebView;
import com.lantavo.spark.dpweb.utils.MiniLogUtils;
import com.lantavo.spark.dpweb.utils.webview.WebViewUtils;

import java.util.Stack;

public final class WebViewPreloadIdleHandler implements MessageQueue.IdleHandler {
    public final PreloadWebView preloader;
    public final Application application;

    public WebViewPreloadIdleHandler(PreloadWebView preloader, Application application) {
        this.preloader = preloader;
        this.application = application;
    }

    @Override
    public final boolean queueIdle() {
        PreloadWebView owner = preloader;
        owner.getClass();
        Stack<LollipopFixedWebView> views = PreloadWebView.viewPool;
        // Keep at most two preloaded web views ready
        if (views.size() < 2) {
            MiniLogUtils.INSTANCE.getClass();
            // The application context is wrapped in a MutableContextWrapper, whose base context
            // can later be replaced through setBaseContext.
            LollipopFixedWebView webView = new LollipopFixedWebView(new MutableContextWrapper(application));
            // The view is configured before it is pushed, so everything in the pool is already
            // initialised.
            WebViewUtils.initWebView(webView);
            PreloadWebView.viewPool.push(webView);
        }
        // false removes this handler from the queue. For example, a pool of 0 becomes 1, and
        // reaching 2 needs a second registration.
        return false;
    }
}
