package com.lantavo.spark.dpweb;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView that speaks the yy:// bridge with the injected MiniJavascriptBridge.js. Messages sent
 * before the first page has finished are kept and sent once the script is in.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    /** Time after a page start before the page is first probed for content. */
    static final long BLANK_CHECK_DELAY_MS = 5000L;

    /** Time between a blank first probe and the follow-up probe. */
    static final long BLANK_FOLLOW_UP_DELAY_MS = 3000L;

    /** Page probe: the amount of visible text and media; 0 means the page shows nothing. */
    static final String BLANK_PROBE_JS = "(function(){var b=document.body;if(!b){return 0;}"
            + "return (b.innerText||'').trim().length+b.querySelectorAll('img,svg,canvas,video,iframe,input').length;})()";

    /**
     * Native callbacks waiting for a page reply, keyed by callbackId. Each is removed when its
     * reply arrives, so it runs at most once.
     */
    public final HashMap<String, CallBackFunction> responseCallbacks = new HashMap<>();

    final Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    final BridgeHandler defaultHandler = new DefaultHandler();

    /**
     * While this list is non-null, queueMessage keeps messages here. Direct dispatch starts only
     * once it is set to null.
     */
    private List<Message> startupMessage = new ArrayList<>();

    /**
     * Counter for callback ids. It is only incremented, so each id made by this view is distinct.
     */
    private long uniqueId = 0;

    private BlankMonitorCallback blankMonitorCallback;

    private BlankMonitorRunnable blankMonitorRunnable;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The bridge script and every page script need JavaScript.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /**
     * A null handler is ignored, and an existing handler under that name stays registered.
     */
    public void registerHandlerInternal(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    @Override
    public void send(String handlerName, String data, CallBackFunction responseCallback) {
        doSend(handlerName, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        Message m = new Message();
        // Null or empty data leaves the message's data field unset.
        if (!TextUtils.isEmpty(data)) {
            m.data = data;
        }
        if (responseCallback != null) {
            // Ids look like "JAVA_CB_3_1520". The counter alone keeps them distinct, and the
            // thread time is only appended.
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.currentThreadTimeMillis();
            responseCallbacks.put(callbackId, responseCallback);
            m.callbackId = callbackId;
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.handlerName = handlerName;
        }
        queueMessage(m);
    }

    void queueMessage(Message m) {
        // Held messages keep their send order until the bridge script is in.
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /** Hands one message to the page's bridge script, always on the main thread. */
    public void dispatchMessage(Message m) {
        // JSONObject.quote turns the message JSON into a JavaScript string literal with quotes and
        // line breaks escaped, so the page receives it as one string argument.
        final String script = "WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(m.toJson()) + ");";
        // evaluateJavascript must run on the UI thread, so calls from any other thread are posted
        // to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }

    /** Called on each page start; the view keeps no per-page theme state, so there is nothing to clear. */
    public void resetThemeFlag() {
    }

    public void setBlankMonitorCallback(BlankMonitorCallback callback) {
        this.blankMonitorCallback = callback;
    }

    /** Starts watching the page that is loading now; a watch of the previous page is dropped. */
    public void startBlankMonitor() {
        // Cancelling first leaves at most one pending probe for this view.
        if (blankMonitorRunnable != null) {
            removeCallbacks(blankMonitorRunnable);
        }
        // A fresh runnable starts at stage 0. The identity checks in the probe callbacks ignore
        // answers meant for a replaced one.
        blankMonitorRunnable = new BlankMonitorRunnable(this);
        postDelayed(blankMonitorRunnable, BLANK_CHECK_DELAY_MS);
    }

    public BlankMonitorRunnable getBlankMonitorRunnable() {
        return blankMonitorRunnable;
    }

    public interface BlankMonitorCallback {
        void onBlank();
    }

    /**
     * Probes the page twice: a blank first probe schedules the follow-up on the same runnable (so
     * one removeCallbacks cancels either stage); a follow-up that is still blank reports it.
     */
    public static class BlankMonitorRunnable implements Runnable {

        final BridgeWebView webView;

        /**
         * 0 marks the first probe and 1 the follow-up. runCheck sets it to 1 before posting again.
         */
        int stage = 0;

        public BlankMonitorRunnable(BridgeWebView webView) {
            this.webView = webView;
        }

        @Override
        public void run() {
            new BlankMonitorTask(this, stage).run();
        }

        static void runCheck(BlankMonitorRunnable monitor) {
            BridgeWebView view = monitor.webView;
            view.evaluateJavascript(BLANK_PROBE_JS, value -> {
                // The probe answers asynchronously. The identity check drops an answer for a page
                // whose watch was replaced in the meantime.
                if (isBlank(value) && view.blankMonitorRunnable == monitor) {
                    monitor.stage = 1;
                    view.postDelayed(monitor, BLANK_FOLLOW_UP_DELAY_MS);
                }
            });
        }

        static void runFollowUpCheck(BlankMonitorRunnable monitor) {
            BridgeWebView view = monitor.webView;
            view.evaluateJavascript(BLANK_PROBE_JS, value -> {
                BlankMonitorCallback callback = view.blankMonitorCallback;
                // The callback is read when the answer arrives, so one set after the watch started
                // is still used.
                if (isBlank(value) && view.blankMonitorRunnable == monitor && callback != null) {
                    callback.onBlank();
                }
            });
        }

        static boolean isBlank(String value) {
            // evaluateJavascript delivers its result as JSON text: a count of 0 arrives as "0",
            // and no result arrives as "null".
            return value == null || "0".equals(value) || "null".equals(value);
        }
    }

    /**
     * Reads the page's queue (the answer to _fetchQueue): replies go to the waiting native
     * callbacks, requests to the registered handler with a function that sends the reply back.
     */
    public static class FetchQueueCallback implements CallBackFunction {

        final BridgeWebView webView;

        public FetchQueueCallback(BridgeWebView webView) {
            this.webView = webView;
        }

        @Override
        public void onCallBack(String data) {
            List<?> list = Message.parseMessages(data);
            for (Object item : list) {
                Message m = (Message) item;
                // A message with a responseId answers an earlier native send. Because remove takes
                // the callback out, a duplicate reply does nothing.
                if (!TextUtils.isEmpty(m.responseId)) {
                    CallBackFunction function = webView.responseCallbacks.remove(m.responseId);
                    if (function != null) {
                        function.onCallBack(m.responseData);
                    }
                    continue;
                }
                CallBackFunction responseFunction = null;
                final String callbackId = m.callbackId;
                // Only a request carrying a callbackId gets a reply function. Otherwise the
                // handler receives null.
                if (!TextUtils.isEmpty(callbackId)) {
                    responseFunction = responseData -> {
                        Message reply = new Message();
                        reply.responseId = callbackId;
                        reply.responseData = responseData;
                        // The reply goes through queueMessage, so it is held while startup
                        // messages are still being kept.
                        webView.queueMessage(reply);
                    };
                }
                // An unnamed message, or one whose name has no registered handler, goes to
                // defaultHandler.
                BridgeHandler handler = TextUtils.isEmpty(m.handlerName) ? null : webView.messageHandlers.get(m.handlerName);
                if (handler == null) {
                    handler = webView.defaultHandler;
                }
                handler.handler(m.data, responseFunction);
            }
        }
    }
}
