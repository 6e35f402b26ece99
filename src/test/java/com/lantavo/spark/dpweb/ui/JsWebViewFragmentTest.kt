/*
 * Checks the embeddable form of the mini-app page: DPApp.getFragmentPage yields a
 * JsWebViewFragment that is added to a plain host activity. host runs initSdk first and only then
 * sets the language, since initSdk itself sets en_US. The tests read the WebView from
 * content_container and drive its client and script callbacks by hand, advancing the main looper's
 * clock to fire delayed work.
 */
package com.lantavo.spark.dpweb.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lantavo.spark.dpweb.R
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.BASE
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.errors
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.events
import com.lantavo.spark.dpweb.ui.WebScreenTestSupport.initSdk
import com.lantavo.spark.dpweb.web.DPSDK
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JsWebViewFragmentTest {

    /** Puts the app's home page, as DPApp.getFragmentPage gives it, into a host activity. */
    private fun host(signed: Boolean, language: String = "en_US"): Pair<AppCompatActivity, JsWebViewFragment> {
        val app = initSdk(signed)
        // Must follow initSdk, which sets en_US; the language then appears in the page URL's
        // query.
        DPSDK.getDPSdkConfig().setLanguage(language)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = app.getFragmentPage(host) as JsWebViewFragment
        // commitNow attaches the fragment synchronously, so its view exists when this returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return host to fragment
    }

    @Test
    fun rtlPageLoadsInHostAndBlankPageIsReported() {
        val (_, fragment) = host(signed = true, language = "ar")
        val view = fragment.requireView()
        val wv = view.findViewById<LinearLayout>(R.id.content_container)!!.getChildAt(0) as LollipopFixedWebView

        assertEquals("Home", view.findViewById<TextView>(R.id.titleTv)!!.text.toString())
        // The language reaches the URL as language=ar.
        assertEquals(BASE + "home?language=ar", shadowOf(wv).lastLoadedUrl)
        // Arabic lays the toolbar out right to left and mirrors the back arrow horizontally.
        assertEquals(View.LAYOUT_DIRECTION_RTL, view.findViewById<View>(R.id.toolbar)!!.layoutDirection)
        assertEquals(-1f, view.findViewById<View>(R.id.back)!!.scaleX)

        // The page starts and its body stays empty on both probes.
        shadowOf(wv).webViewClient.onPageStarted(wv, wv.url, null)
        // Page start also loads script setting the safe-area CSS variable; the top inset is zero
        // here, giving 0.0px.
        assertTrue(shadowOf(wv).lastLoadedUrl.contains("--custom-safe-area-inset-top', '0.0px'"))
        // Each round advances five seconds to fire the next probe, then answers its callback with
        // "0", an empty body.
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            shadowOf(wv).lastEvaluatedJavascriptCallback.onReceiveValue("0")
        }
        // Lets the report posted after the second answer run.
        shadowOf(Looper.getMainLooper()).idle()
        // The white-screen report reaches both the global error listener and the lifecycle
        // listener.
        assertEquals("h5_white_screen", errors.last().errCode)
        assertEquals("error:h5_white_screen", events.last())
    }

    @Test
    fun failedIntegrityShowsSecurityAlertWhoseExitClosesTheHost() {
        val (host, _) = host(signed = false)

        // The unsigned package fails integrity while the fragment loads.
        assertTrue(errors.isNotEmpty())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Exiting the alert finishes the host activity, not only the fragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.isFinishing)
    }
}
