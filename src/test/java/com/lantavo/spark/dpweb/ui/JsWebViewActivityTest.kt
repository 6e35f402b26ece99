/*
 * Drives the full-screen mini-app page under Robolectric, from the intent DPApp.open produces
 * through page load, bridge readiness, lifecycle, link handling and the security alert. Each test
 * first calls initSdk from WebScreenTestSupport, then opens the activity and reads the WebView
 * through its shadow. No browser runs here, so the tests call the WebViewClient themselves in the
 * order a real page would: page started, page finished, then the bridge queue carrying jsbReady.
 * The shared events and errors lists hold what the lifecycle and global error listeners heard.
 */
package com.lantavo.spark.dpweb.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lantavo.spark.dpweb.R
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.APP_ID
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.BASE
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.errors
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.events
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.initSdk
import com.lantavo.spark.dpweb.utils.JsMmkvUtils
import com.lantavo.spark.dpweb.web.dpapp.DPApp
import java.net.URL
import java.net.URLEncoder
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JsWebViewActivityTest {

    /** Opens the home page through DPApp.open and builds the activity it starts. */
    private fun open(app: DPApp): ActivityController<JsWebViewActivity> {
        // DPApp.open needs an activity to start from; Robolectric records the intent instead of
        // launching it, and the next line takes it from there.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        app.open(host)
        val intent: Intent = shadowOf(host).nextStartedActivity
        val controller = Robolectric.buildActivity(JsWebViewActivity::class.java, intent).setup()
        // Runs main-thread work queued during setup, such as the page load, before the caller
        // reads the WebView.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * The config's home path plus the language query built from en_US, the language initSdk sets.
     */
    private val PAGE = BASE + "home?language=en_US"

    /**
     * The WebView is expected as the first child of ll_container; the cast fails if anything else
     * sits there.
     */
    private fun webViewOf(a: JsWebViewActivity) =
        a.findViewById<LinearLayout>(R.id.ll_container)!!.getChildAt(0) as LollipopFixedWebView

    /** The page's bridge script hands native its queue: here one jsbReady call. */
    private fun pageCalls(wv: LollipopFixedWebView, action: String) {
        val client = shadowOf(wv).webViewClient
        // One queued call: the handler name and the action, the action as a JSON string nested
        // inside the JSON array, so its quotes are escaped twice.
        val queue = """[{"handlerName":"dpMiniAppJsbHandler","data":"{\"action\":\"$action\"}"}]"""
        // First the page signals a waiting queue, then hands it over URL-encoded after the
        // return/_fetchQueue/ path.
        client.shouldOverrideUrlLoading(wv, "yy://__QUEUE_MESSAGE__/")
        // A real WebView keeps the page URL across javascript: loads; Robolectric's reports the last one.
        shadowOf(wv).pushEntryToHistory(PAGE)
        client.shouldOverrideUrlLoading(wv, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"))
    }

    @Test
    fun openShowsStyledHeaderAndSendsLifecycleToPageAndListener() {
        // Colours given as #ff0000 and #00ff00 come back as Color.RED on the header and
        // Color.GREEN on the title; showCloseIcon "1" shows the close button.
        val app = initSdk(signed = true, pageSetting = """{"showCloseIcon":"1","headerBgColor":"#ff0000","headerTextColor":"#00ff00"}""")
        val urls = mutableListOf<URL>()
        app.setUrlChangeListener { _, url -> urls += url }
        val controller = open(app)
        val a = controller.get()
        val wv = webViewOf(a)

        // The title comes from pageName's en-US entry, with the SDK language set as en_US.
        assertEquals("Home", a.findViewById<TextView>(R.id.title_tv)!!.text.toString())
        assertEquals(Color.GREEN, a.findViewById<TextView>(R.id.title_tv)!!.currentTextColor)
        assertEquals(Color.RED, (a.findViewById<View>(R.id.header_layout)!!.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.close_btn)!!.visibility)
        assertEquals(PAGE, shadowOf(wv).lastLoadedUrl)
        // The URL listener fired exactly once on open, for the loaded page.
        assertEquals("m.lantavo.com", urls.single().host)

        // An allowed host hears launch and resume only once the page's bridge is ready.
        val lifecycle = { events.filterNot { it.startsWith("error:") } }
        assertTrue(lifecycle().isEmpty())
        // The style injection checked next is evaluated during these two callbacks, before any
        // bridge call.
        shadowOf(wv).webViewClient.run { onPageStarted(wv, wv.url, null); onPageFinished(wv, wv.url) }
        // The app's inject style, quote and line break included, reaches the page intact.
        val style = shadowOf(wv).lastEvaluatedJavascript.substringAfter("style.innerHTML = ").substringBefore(";  document")
        // The slice between "style.innerHTML = " and ";  document" is a JSON string literal;
        // decoding it must give back the single quotes and the newline of the config's injectStyle
        // exactly.
        assertEquals("p::after { content: 'x' }\n", JSONTokener(style).nextValue())
        pageCalls(wv, "jsbReady")
        // launch carries "home", the page's path and report name in the config, and resume follows
        // it.
        assertEquals(listOf("launch:home", "resume"), lifecycle())
        // Pausing the activity sends onPause to the page through onAppMessageHandler.
        controller.pause()
        assertTrue(shadowOf(wv).lastEvaluatedJavascript.contains("onAppMessageHandler"))
        assertTrue(shadowOf(wv).lastEvaluatedJavascript.contains("onPause"))

        // Links: other pages of the app reach the URL listener, mail and phone go to the system.
        val client = shadowOf(wv).webViewClient
        // false lets the WebView load a same-app page itself, while the URL listener still hears
        // about it.
        assertFalse(client.shouldOverrideUrlLoading(wv, BASE + "next"))
        assertEquals(BASE + "next", urls.last().toString())
        // true means the WebView does not load it; the tel: URL goes to a system activity
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:123"))
        assertEquals("tel:123", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(wv, "mailto:a@b.c"))
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // mailto: goes through a chooser whose wrapped intent gets empty subject and body
        // parameters appended.
        assertEquals("mailto:a@b.c?subject=&body=", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)

        controller.stop().destroy()
        // Destroying the activity sends close as the last lifecycle callback.
        assertEquals("close", events.last())
    }

    @Test
    fun prefetchedTemplateIsLoadedInsteadOfNetworkBlankPageIsWatchedAndGesturesStayWithThePage() {
        val app = initSdk(signed = true)
        // Written the way DPSDK.downLoadHtml stores a downloaded template.
        JsMmkvUtils.putAndRemoveOldVersions(APP_ID, BASE.trim(), "3", "<html>tpl</html>")
        // The template was stored under the config's version 3 and its prefetch URL, so opening
        // finds it.
        val wv = webViewOf(open(app).get())

        // The template is loaded as data with the page URL as base, and no network load is made.
        assertEquals("<html>tpl</html>", shadowOf(wv).lastLoadDataWithBaseURL.data)
        assertEquals(PAGE, shadowOf(wv).lastLoadDataWithBaseURL.baseUrl)
        assertNull(shadowOf(wv).lastLoadedUrl)

        // Page start arms a blank-page probe; advancing the clock six seconds lets it run, and it
        // evaluates script that reads document.body.
        shadowOf(wv).webViewClient.onPageStarted(wv, BASE + "home", null)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        assertTrue(shadowOf(wv).lastEvaluatedJavascript.contains("document.body"))

        // The page's touch listener keeps the parent from stealing a gesture until it ends.
        val parent = wv.parent as LinearLayout
        // ACTION_DOWN asks the parent not to intercept; ACTION_UP releases that, so the parent can
        // take gestures again afterwards.
        wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(shadowOf(parent).disallowInterceptTouchEvent)
        wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertFalse(shadowOf(parent).disallowInterceptTouchEvent)
    }

    @Test
    fun failedIntegrityReportsAndShowsSecurityAlertThatHoldsBackUntilExitClosesThePage() {
        // Without signing info the integrity check fails when the page opens.
        val app = initSdk(signed = false)
        var asked = false
        // Records whether the back-intercept listener is consulted; returning true would claim the
        // back event.
        app.setNavigationBackInterceptListener { _, _, _, _ -> asked = true; true }
        val a = open(app).get()
        val wv = webViewOf(a)

        // Exactly one error event reached the lifecycle listener, with the same code the global
        // listener received once.
        assertEquals("error:" + errors.single().errCode, events.single { it.startsWith("error:") })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // While the alert is up neither the back key nor the back button moves the page.
        shadowOf(wv).setCanGoBack(true)
        a.onBackPressed()
        a.findViewById<View>(R.id.back_btn)!!.performClick()
        assertEquals(0, shadowOf(wv).goBackInvocations)
        assertFalse(asked || a.isFinishing)
        // The positive button is the exit that closes the page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(a.isFinishing)
    }
}
