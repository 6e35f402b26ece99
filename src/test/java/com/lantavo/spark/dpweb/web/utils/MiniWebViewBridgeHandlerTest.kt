/*
 * Drives the bridge the way a page would. Each call packs one action into the message queue that
 * the page's bridge script returns, feeds it to the web view's fetch callback and reads the reply
 * that native code queues back. setUp renames the handler, stores one whitelisted app, loads its
 * page and attaches the helper with a host that records the navigation, setting and ready calls it
 * receives. The tests check each action's reply or side effect, and check that pages outside the
 * whitelist get no reply at all.
 */
package com.lantavo.spark.dpweb.web.utils

import android.content.ClipboardManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lantavo.spark.dpweb.BridgeWebView
import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity
import com.lantavo.spark.dpweb.onSuccess
import com.lantavo.spark.dpweb.ui.JsWebViewActivity
import com.lantavo.spark.dpweb.web.DPSDK
import com.lantavo.spark.dpweb.web.DPSDKConfig
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.initSdk
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.storeConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MiniWebViewBridgeHandlerTest {
    private lateinit var activity: FragmentActivity
    private lateinit var webView: BridgeWebView
    /**
     * Host callbacks, in the order the helper made them.
     */
    private val calls = mutableListOf<String>()

    private val host = object : MiniWebViewHost {
        // getWebviewConfig answers from this entity, so its reply shows hideHead 1.
        override val currentJsHandlerConfigEntity = JsHandlerConfigEntity(hideHead = "1")
        override fun updatePageSetting(config: JsHandlerConfigEntity) { calls += "setting:" + config.hideHead }
        override fun popWebViewBack(routePath: String?) { calls += "back:$routePath" }
        override fun jsbReady() { calls += "ready" }
    }

    @Before
    fun setUp() {
        // A renamed handler: the page must call the name the SDK config gives.
        initSdk(DPSDKConfig.Builder().setHandlerName("jsb").build())
        storeConfig("a1" to """{"url":"https://m.lantavo.com/a1/","whiteListedUrls":["https://m.lantavo.com"],
            "pathList":[{"path":"home","isHomePage":true}]}""")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        webView = BridgeWebView(activity)
        webView.loadUrl("https://m.lantavo.com/a1/home")
        // The helper is not kept; constructing it against this web view and app id is what lets
        // the calls below be served.
        MiniWebViewJsHelper(activity, host, webView, "a1")
        // getAuthCode answers with this code while it is set.
        DPSDK.setAuthCode("code-1")
    }

    /** The page's bridge script hands native one call; returns the reply, or null when none is sent. */
    private fun call(action: String, vararg fields: Pair<String, String>): JSONObject? {
        val data = JSONObject().put("action", action)
        for ((k, v) in fields) data.put(k, v)
        // Each message names the handler, a callback id for the reply and the action's fields as a
        // JSON string rather than a nested object.
        val queue = JSONArray().put(JSONObject().put("handlerName", "jsb").put("callbackId", "cb").put("data", data.toString()))
        // Cleared first so the reply to this call is the only message left; singleOrNull then
        // yields null when nothing is sent.
        webView.startupMessage.clear()
        BridgeWebView.FetchQueueCallback(webView).onCallBack(queue.toString())
        return webView.startupMessage.singleOrNull()?.let { JSONObject(it.responseData) }
    }

    @Test
    fun everyActionIsServed() {
        assertEquals("2.0.0", call("getSdkInfo")!!.getJSONObject("data").getString("version"))
        assertEquals("code-1", call("getAuthCode")!!.getJSONObject("data").getString("authCode"))
        // A customEvent whose eventType is getAuthCode is answered like the getAuthCode action
        // itself.
        assertEquals("code-1", call("customEvent", "eventType" to "getAuthCode")!!.getJSONObject("data").getString("authCode"))
        val systemInfo = call("getSystemInfo")!!.getJSONObject("data")
        assertEquals("android", systemInfo.getString("plat"))
        assertTrue(systemInfo.getString("deviceId").isNotEmpty())
        assertEquals("1", call("getWebviewConfig")!!.getJSONObject("data").getString("hideHead"))
        val canIUse = call("canIUse", "target" to "navigateBack")!!.getJSONObject("data")
        // A known target reports availability 1 and the minimum SDK version that supports it; an
        // unknown target reports 0.
        assertEquals(listOf(1, "1.0.2"), listOf(canIUse.getInt("isAvailable"), canIUse.getString("minSdkVersion")))
        assertEquals(0, call("canIUse", "target" to "fly")!!.getJSONObject("data").getInt("isAvailable"))
        // With an appId target the reply is that app's config; without one it is every stored
        // config keyed by app id.
        assertEquals("https://m.lantavo.com/a1/", call("getMiniAppConfig", "target" to """{"appId":"a1"}""")!!.getJSONObject("data").getString("url"))
        assertTrue(call("getMiniAppConfig")!!.getJSONObject("data").has("a1"))
        // errCode 1 is the success reply, and the clipboard then holds the text passed as data.
        assertEquals(1, call("setClipboardData", "data" to "hi")!!.getInt("errCode"))
        assertEquals("hi", (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(1, call("goToESIMSettings")!!.getInt("errCode"))
        // The eSIM action launches a system settings screen instead of replying with data.
        assertTrue(shadowOf(activity).nextStartedActivity.action!!.endsWith("SETTINGS"))

        // The steps field reaches popWebViewBack as its route path, so the host records back:2.
        call("navigateBack", "steps" to "2")
        // The pageSetting JSON reaches the host as an entity with hideHead 0.
        call("webviewConfig", "pageSetting" to """{"hideHead":"0"}""")
        call("jsbReady")
        assertEquals(listOf("back:2", "setting:0", "ready"), calls)

        // The page URL and pageName become the url and title extras of a new web view activity.
        call("openWebview", "url" to "https://m.lantavo.com/a1/other", "pageName" to "Other")
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(JsWebViewActivity::class.java.name, page.component!!.className)
        assertEquals(listOf("https://m.lantavo.com/a1/other", "Other"), listOf(page.getStringExtra("url"), page.getStringExtra("title")))
        // Without a url no page opens, and the reply names the missing field in customErrCode.
        assertEquals("MISSING_URL", call("openWebview")!!.getString("customErrCode"))
        call("openMiniApp", "target" to """{"appId":"a1","path":"home"}""")
        assertEquals("https://m.lantavo.com/a1/home", shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        val events = mutableListOf<String>()
        // The listener records the eventType, or the action when there is none, and answers the
        // page through the callback it is given.
        DPSDK.getDPApp("a1").setCustomEventListener { _, _, event, function ->
            events += event.eventType ?: event.action!!
            function?.onSuccess()
        }
        // Events the bridge does not handle itself reach the app's listener, whose onSuccess
        // produces errCode 1.
        assertEquals(1, call("customEvent", "eventType" to "share")!!.getInt("errCode"))
        assertEquals(listOf("share"), events)
        // No auth code but a channel: the call goes on to the app's listener, which answers it.
        DPSDK.setAuthCode(null).setChannel("web")
        assertEquals(1, call("getAuthCode")!!.getInt("errCode"))
        assertEquals(listOf("share", "getAuthCode"), events)

        call("closeWebview")
        // closeWebview finishes the hosting activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pagesOutsideTheWhitelistGetNoBridge() {
        // The whitelisted host appears only in the path here, so the page is still outside the
        // whitelist and no reply is queued.
        webView.loadUrl("https://evil.example.org/m.lantavo.com")
        assertEquals(null, call("getSdkInfo"))
        webView.loadUrl("about:blank")
        // A blank page has no whitelisted origin either, so getAuthCode gets no reply even though
        // an auth code is set.
        assertEquals(null, call("getSdkInfo"))
        assertEquals(null, call("getAuthCode"))
    }
}
