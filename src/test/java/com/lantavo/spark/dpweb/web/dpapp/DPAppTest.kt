/*
 * Checks how a configured app turns a page path into a launch: the activity intent from open and
 * the fragment arguments from getFragmentPage carry the same URL, localised title, report name and
 * merged page settings. setUp stores two apps that share one page list, one on the SDK's own host
 * and one outside it, and gives the first a URL param. Each test reads launches back through
 * Robolectric and failures through the SDK's global error listener.
 */
package com.lantavo.spark.dpweb.web.dpapp

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity
import com.lantavo.spark.dpweb.ui.JsWebViewActivity
import com.lantavo.spark.dpweb.ui.JsWebViewFragment
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils
import com.lantavo.spark.dpweb.web.DPSDK
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.errors
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.initSdk
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.storeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DPAppTest {
    private lateinit var context: FragmentActivity

    @Before
    fun setUp() {
        initSdk()
        context = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        errors.clear() // the foreground config update without a client id
        // Titles are chosen by this language, so the home page shows its fr-FR name.
        DPSDK.getDPSdkConfig().setLanguage("fr-FR")
        // Both apps share this page list: home declares uid as a page param and about declares
        // none, and the app-level pageSetting is merged with each page's own.
        val pages = """"pageSetting":{"hideHead":"1","showCloseIcon":"1"},"defaultParams":{"from":"sdk","uid":"0"},
            "pathList":[{"path":"/home","isHomePage":true,"params":["uid"],"reportPageName":"home_rp",
            "pageName":{"en-US":"Home","fr-FR":"Accueil"},"pageSetting":{"showBackIcon":"0"}},
            {"path":"about","pageName":{"en-US":"About"}}]"""
        storeConfig("a1" to """{"url":"https://m.lantavo.com/a1/",$pages}""", "ext" to """{"url":"https://shop.example.org/x",$pages}""")
        // This uid replaces the default uid 0 only on pages that list uid in params, so home gets
        // uid=7 while about keeps uid=0.
        DPSDK.getDPApp("a1").setDPAppConfig(DPAppConfig.Builder().addUrlParam("uid", "7").build())
    }

    /**
     * Pops the next intent the activity started, so each call sees the following launch, and null
     * once none is left.
     */
    private fun started(): Intent = shadowOf(context).nextStartedActivity

    @Test
    fun openStartsThePageWithItsUrlMergedSettingsAndLocalisedTitle() {
        DPSDK.getDPApp("a1").open(context)
        val home = started()
        assertEquals(JsWebViewActivity::class.java.name, home.component!!.className)
        // The base ends with a slash and the path starts with one, yet the URL has a single slash:
        // the base plus /home gives .../a1/home, then defaultParams follow with uid replaced by 7.
        assertEquals("https://m.lantavo.com/a1/home?from=sdk&uid=7", home.getStringExtra("url"))
        assertEquals("Accueil", home.getStringExtra("title"))
        assertEquals("home_rp", home.getStringExtra("reportPageName"))
        val setting = home.getParcelableExtra<JsHandlerConfigEntity>("bundle_key_config")!!
        // hideHead and showCloseIcon come from the app's pageSetting, and showBackIcon from the
        // home page's own setting.
        assertEquals(listOf("1", "1", "0"), listOf(setting.hideHead, setting.showCloseIcon, setting.showBackIcon))

        // No page params: no extra URL params; the title falls back to en-US.
        DPSDK.getDPApp("a1").open(context, "about")
        val about = started()
        assertEquals("https://m.lantavo.com/a1/about?from=sdk&uid=0", about.getStringExtra("url"))
        assertEquals("About", about.getStringExtra("title"))

        // A page outside the lantavo hosts always shows the native header.
        DPSDK.getDPApp("ext").open(context)
        assertEquals("0", started().getParcelableExtra<JsHandlerConfigEntity>("bundle_key_config")!!.hideHead)
        // A page without its own setting: the forced header stays with it, not with the app's setting.
        DPSDK.getDPApp("ext").open(context, "about")
        assertEquals("0", started().getParcelableExtra<JsHandlerConfigEntity>("bundle_key_config")!!.hideHead)
        // The stored app config keeps hideHead 1, so forcing the header changes only the launched
        // page's copy.
        assertEquals("1", JsWebConfigUtils.getConfig("ext")!!.pageSetting!!.hideHead)
    }

    @Test
    fun getFragmentPageBuildsTheSamePageAsAFragment() {
        val fragment = DPSDK.getDPApp("a1").getFragmentPage(context) as JsWebViewFragment
        val args = fragment.requireArguments()
        assertEquals("https://m.lantavo.com/a1/home?from=sdk&uid=7", args.getString("url"))
        assertEquals("Accueil", args.getString("title"))
        // The fragment gets the same merged setting as the activity, with showBackIcon 0 from the
        // home page itself.
        assertEquals("0", args.getParcelable<JsHandlerConfigEntity>("bundle_key_config")!!.showBackIcon)
        DPSDK.getDPApp("ext").getFragmentPage(context, "about")
        // Building a fragment for the outside app also leaves the stored setting unchanged.
        assertEquals("1", JsWebConfigUtils.getConfig("ext")!!.pageSetting!!.hideHead)
    }

    @Test
    fun unknownPageOrAppIsReportedAndOpensNothing() {
        DPSDK.getDPApp("a1").open(context, "missing")
        assertNull(DPSDK.getDPApp("a1").getFragmentPage(context, "missing"))
        DPSDK.getDPApp("nope").open(context)
        // Neither the unknown page nor the unknown app starts an activity, and getFragmentPage
        // returns null instead.
        assertNull(shadowOf(context).nextStartedActivity)
        // There is one error per failed call, in call order: open and getFragmentPage each report
        // the missing page, then open reports the unknown app id.
        assertEquals(listOf("PAGE_NOT_FOUND", "PAGE_NOT_FOUND", "APP_CONFIG_NOT_FOUND"), errors.map { it.errCode })
    }
}
