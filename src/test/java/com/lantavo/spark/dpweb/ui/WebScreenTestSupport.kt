/*
 * Prepares the SDK for the web-screen tests and collects what its listeners report. initSdk resets
 * the process-wide singletons, initialises DPSDK, attaches listeners that fill the shared errors
 * and events lists, writes one app's config and version into MMKV under the keys DPSDK reads, and
 * loads the apps so getDPApp finds it. The signed flag decides whether the package carries the
 * certificate the integrity check expects.
 */
package com.lantavo.spark.dpweb.ui

import android.app.Application
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.fragment.app.FragmentActivity
import com.lantavo.spark.dpweb.entity.JsException
import com.lantavo.spark.dpweb.security.SecurityProtector
import com.lantavo.spark.dpweb.utils.JsActivityStackManager
import com.lantavo.spark.dpweb.web.DPSDK
import com.lantavo.spark.dpweb.web.dpapp.DPApp
import com.lantavo.spark.dpweb.web.listener.DPAppLifecycleListener
import com.tencent.mmkv.MMKV
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared set-up of the web-screen tests: an initialised SDK with one configured mini app. */
object WebScreenTestSupport {
    /**
     * Must match the key of the stored config and the path under BASE.
     */
    const val APP_ID = "a1"
    const val BASE = "https://m.lantavo.com/a1/"

    /**
     * Shared by every test in the process; initSdk clears both, so each test calls it before
     * asserting on them.
     */
    val errors = mutableListOf<JsException>()
    val events = mutableListOf<String>()

    /** Gives the package the certificate whose digest the manifest expects, through the test's own call. */
    fun grantExpectedSignature(app: Application) {
        // The mutable package info is what the package manager returns afterwards, so the
        // signature check reads this certificate.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(SIGNING_CERT))) }
    }

    fun initSdk(signed: Boolean, pageSetting: String = "{}"): DPApp {
        val app = RuntimeEnvironment.getApplication()
        // Unsigned, the package has no signing info and the signature check fails.
        if (signed) grantExpectedSignature(app)
        // Process-wide singletons outlive a test's Application; start them afresh.
        JsActivityStackManager.instance = null
        // Resets the cached result so the check runs again for this test.
        SecurityProtector.verified = false
        // Drops WebViews pooled by an earlier test with its own Application.
        PreloadWebView.viewPool.clear()
        DPSDK.init(app)
        DPSDK.getDPSdkConfig().setLanguage("en_US")
        // Cleared after init and before the listener is set, so the lists hold only what happens
        // from here on.
        errors.clear()
        events.clear()
        DPSDK.setGlobalErrorListener { errors += it }
        // Version 3 matches config_version below, prefetchUrls holds BASE so a template stored
        // under BASE is found, and \n is a JSON escape that becomes a newline in injectStyle.
        val config = """{"url":"$BASE","version":"3","prefetchUrls":["$BASE"],"whiteListedUrls":["https://m.lantavo.com"],"injectStyle":"p::after { content: 'x' }\n",
            "pathList":[{"path":"home","isHomePage":true,"pageName":"{\"en-US\":\"Home\"}","reportPageName":"home",
            "pageSetting":$pageSetting}]}"""
        // js_config maps each app id to its config as a JSON string, so the config is quoted once
        // more and its quotes and backslashes escaped.
        MMKV.defaultMMKV().encode("js_config", "{\"$APP_ID\":${org.json.JSONObject.quote(config)}}")
        MMKV.defaultMMKV().encode("config_version_$APP_ID", "3")
        // Reads the stored configs so getDPApp below resolves APP_ID.
        DPSDK.getDPApps()
        // Each callback is logged as a short string; launch carries the page argument, error the
        // code.
        return DPSDK.getDPApp(APP_ID).setDPAppLifecycleListener(object : DPAppLifecycleListener {
            override fun onClose(activity: FragmentActivity, miniApp: DPApp?, str: String?) { events += "close" }
            override fun onError(activity: FragmentActivity, miniApp: DPApp?, e: JsException, str: String?) { events += "error:" + e.errCode }
            override fun onLaunch(activity: FragmentActivity, miniApp: DPApp?, str: String?) { events += "launch:$str" }
            override fun onPause(activity: FragmentActivity, miniApp: DPApp?, str: String?) { events += "pause" }
            override fun onResume(activity: FragmentActivity, miniApp: DPApp?, str: String?) { events += "resume" }
        })
    }

    /** The certificate whose SHA-256 the manifest's miniApp_expected_cert_digest holds. */
    private val SIGNING_CERT = "com.lantavo.en.sparkapp test certificate".toByteArray()
}
