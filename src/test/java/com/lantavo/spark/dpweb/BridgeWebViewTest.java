package com.lantavo.spark.dpweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The yy:// bridge between BridgeWebView, its BridgeWebViewClient and the page script. Robolectric's
 * WebView runs no JavaScript, so the test plays the page: it signals the URLs the script would set
 * and reads what the WebView is asked to load or evaluate.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    private BridgeWebView webView;
    private ShadowWebView shadow;
    private WebViewClient client;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new BridgeWebView(activity);
        // Attached to a window, as a WebView in use would be.
        activity.setContentView(webView);
        shadow = shadowOf(webView);
        // The client BridgeWebView installs on itself. The test calls it directly, as the WebView
        // would.
        client = shadow.getWebViewClient();
    }

    /** The page's answer to _fetchQueue, as the script sends it. */
    private boolean pageReturnsQueue(String queueJson) throws Exception {
        // URL-encoded because the queue JSON travels inside the URL. True means the client
        // consumed the URL.
        return client.shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/" + URLEncoder.encode(queueJson, "UTF-8"));
    }

    /** The one message the page is handed by the last _handleMessageFromNative call. */
    private JSONObject lastMessageToPage() throws Exception {
        String js = shadow.getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        assertTrue(js, js.startsWith(prefix));
        // Drops the prefix and the closing ");". The argument is a string literal holding the
        // message JSON. Reading it as the value of "m" undoes its escaping, and the second parse
        // reads the message.
        String quoted = js.substring(prefix.length(), js.length() - 2);
        return new JSONObject(new JSONObject("{\"m\":" + quoted + "}").getString("m"));
    }

    @Test
    public void pageCallsNativeHandlerAndGetsReply() throws Exception {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Finishing a page is what injects the bridge script.
        client.onPageFinished(webView, "https://m.lantavo.com/a1/");
        // The bridge script from the assets is injected whole, as one line.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:(function () {"));
        assertTrue(shadow.getLastLoadedUrl().contains("_fetchQueue"));

        List<String> received = new ArrayList<>();
        webView.registerHandlerInternal("dpMiniAppJsbHandler", (data, function) -> {
            received.add(data);
            function.onCallBack("{\"errCode\":1}");
        });

        // The page signals a queued message; native asks for the queue.
        assertTrue(client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/"));
        // Native answers the signal by asking the page for its queue, not by reading the URL.
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadow.getLastLoadedUrl());

        // The data is a JSON string inside the JSON, so the handler gets it as text.
        assertTrue(pageReturnsQueue("[{\"handlerName\":\"dpMiniAppJsbHandler\",\"data\":\"{\\\"action\\\":\\\"getSdkInfo\\\"}\",\"callbackId\":\"cb_1\"}]"));
        assertEquals("[{\"action\":\"getSdkInfo\"}]", received.toString());
        JSONObject reply = lastMessageToPage();
        // The reply goes back with the page's callbackId as its responseId.
        assertEquals("cb_1", reply.getString("responseId"));
        assertEquals("{\"errCode\":1}", reply.getString("responseData"));

        // A message for an unknown handler gets the default reply; the queue callback ran once.
        client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/");
        pageReturnsQueue("[{\"handlerName\":\"nobody\",\"data\":\"x\",\"callbackId\":\"cb_2\"}]");
        assertEquals("DefaultHandler response data", lastMessageToPage().getString("responseData"));
        assertEquals(1, received.size());
        // Page-initiated calls leave no native callback waiting.
        assertTrue(webView.responseCallbacks.isEmpty());

        // A "%" that starts no escape leaves the URL as it is, for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.lantavo.com/a1/?off=50%"));
    }

    @Test
    public void nativeMessageWaitsForPageThenReplyReachesCallback() throws Exception {
        List<String> replies = new ArrayList<>();
        // Sent before any page has finished, so it waits as the startup message.
        webView.callHandler("onAppMessageHandler", "{\"lifecycleName\":\"onLaunch\"}", replies::add);
        // Before the first page has finished nothing is sent.
        assertNull(shadow.getLastEvaluatedJavascript());

        client.onPageFinished(webView, "https://m.lantavo.com/a1/");
        JSONObject message = lastMessageToPage();
        assertEquals("onAppMessageHandler", message.getString("handlerName"));
        assertEquals("{\"lifecycleName\":\"onLaunch\"}", message.getString("data"));
        String callbackId = message.getString("callbackId");
        // The startup message is cleared once sent, so a later page does not get it again.
        assertNull(webView.getStartupMessage());

        // After the page is up, messages go straight out.
        webView.callHandler("onAppMessageHandler", "{\"lifecycleName\":\"onShow\"}", null);
        // A null callback sends the message without a callbackId, so no reply is expected.
        assertFalse(lastMessageToPage().has("callbackId"));

        client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/");
        // The page answers with the callbackId as responseId. Native runs the callback once and
        // then forgets it.
        pageReturnsQueue("[{\"responseId\":\"" + callbackId + "\",\"responseData\":\"done\"}]");
        assertEquals("[done]", replies.toString());
        assertFalse(webView.responseCallbacks.containsKey(callbackId));
    }

    @Test
    public void blankPageIsReportedOnlyWhenBothProbesFindNothing() {
        // An array so the lambda can count.
        int[] blanks = {0};
        webView.setBlankMonitorCallback(() -> blanks[0]++);

        webView.startBlankMonitor();
        // The first probe runs 5 s after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(BridgeWebView.BLANK_PROBE_JS, shadow.getLastEvaluatedJavascript());
        // "0" means the probe found nothing. A second probe follows 3 s later, and only a second
        // "0" reports the page.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertEquals(1, blanks[0]);

        // A page with content ends the watch after the first probe.
        webView.startBlankMonitor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Any nonzero count means the page has content.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, blanks[0]);

        // A removed monitor (load error, teardown) never reports, not even its follow-up.
        webView.startBlankMonitor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        // Removed after the first probe has answered, so its follow-up never runs.
        webView.removeCallbacks(webView.getBlankMonitorRunnable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, blanks[0]);
    }
}
