/*
 * Exercises DPSDK's config update and app registry under Robolectric. Update results arrive
 * through callbacks, so each one is awaited through a CountDownLatch, and later work such as the
 * template download or a foreground error is polled for up to ten seconds. Setting up a
 * FragmentActivity brings the app to the foreground, which starts an update. The error-code test
 * points the SDK at a local HttpServer through the dpsdk.host system property and restores that
 * property afterwards.
 */
package com.lantavo.spark.dpweb.web

import androidx.fragment.app.FragmentActivity
import com.lantavo.spark.dpweb.entity.JsException
import com.lantavo.spark.dpweb.utils.JsMmkvUtils
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.errors
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.initSdk
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.storeConfig
import com.lantavo.spark.dpweb.web.dpapp.DPAppConfig
import com.lantavo.spark.dpweb.web.listener.DefaultDPAppLifecycleListener
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import java.net.ServerSocket
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DPSDKTest {

    /** The app comes to the foreground with a config set: the config is fetched from the stub server and stored. */
    @Test
    fun foregroundConfigUpdateStoresConfigVersionsAndTemplates() {
        // StubServer.shared() supplies the client id, the flight app id and the base URL the
        // stored config is checked against.
        val server = StubServer.shared()
        initSdk()
        val done = CountDownLatch(1)
        val outcome = mutableListOf<String>()
        DPSDK.setInitConfigListener(object : DPSDK.InitConfigListener {
            override fun onSuccess() { outcome += "ok"; done.countDown() }
            override fun onFailed(exception: JsException) { outcome += exception.errCode; done.countDown() }
        })
        DPSDK.setDPSdkConfig(DPSDKConfig.Builder().setClientId(server.clientId()).setEnv(DPSDK.Env.TEST).build())
        // Bringing an activity to the foreground starts the update; the latch waits for its
        // listener.
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("ok"), outcome)

        val appId = server.flightAppId()
        val config = JsWebConfigUtils.getConfig(appId)!!
        assertEquals(server.baseUrl() + "/apps/flight", config.url)
        assertNotNull(MMKV.defaultMMKV().decodeString("js_config"))
        // The config version is stored per app id under config_version_ followed by the id.
        assertEquals("1.0.0", MMKV.defaultMMKV().decodeString("config_version_$appId"))
        val template = config.prefetchUrls!![0]
        val deadline = System.currentTimeMillis() + 10_000
        // The template can arrive after success is reported, so the test polls the store every 50
        // ms for up to ten seconds.
        while (JsMmkvUtils.getValue(appId, template, "1.0.0") == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // The first prefetch URL's page is stored under version 1.0.0.
        assertTrue(JsMmkvUtils.getValue(appId, template, "1.0.0")!!.contains("<html", ignoreCase = true))
    }

    @Test
    fun updateConfigReportsEachErrorCode() {
        initSdk()
        // Before any config is set in this test there is no endpoint, and the update stops with
        // ENDPOINT_URL_NOT_SET.
        assertEquals("ENDPOINT_URL_NOT_SET", update())

        // The handler reads answer on every request, so reassigning it changes the next response.
        var answer = 500 to ""
        // Port 0 lets the system choose a free loopback port.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = answer.second.toByteArray()
            // A length of -1 tells HttpServer there is no body, used for the empty answers.
            exchange.sendResponseHeaders(answer.first, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Saved so the finally block can restore or clear it for later tests.
        val previousHost = System.getProperty("dpsdk.host")
        try {
            System.setProperty("dpsdk.host", "http://127.0.0.1:${server.address.port}/")
            DPSDK.setDPSdkConfig(DPSDKConfig.Builder().setClientId("c1").build())
            // A 500 status maps to SERVER_ERROR.
            assertEquals("SERVER_ERROR", update())
            answer = 200 to "not json"
            // A 200 body that is not JSON maps to RESPONSE_PARSE_FAILED.
            assertEquals("RESPONSE_PARSE_FAILED", update())
            answer = 200 to """{"state":"0","result":"{}"}"""
            // state "0" or an empty result both count as SERVER_ERROR; only state 1 with result
            // "{}" succeeds.
            assertEquals("SERVER_ERROR", update())
            answer = 200 to """{"state":1,"result":""}"""
            assertEquals("SERVER_ERROR", update())
            answer = 200 to """{"state":1,"result":"{}"}"""
            assertEquals("ok", update())
            // Nothing listens on a port just freed.
            val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
            System.setProperty("dpsdk.host", "http://127.0.0.1:$closedPort")
            // A refused connection maps to NETWORK_ERROR.
            assertEquals("NETWORK_ERROR", update())
            // A failure while in the foreground also reaches the global error listener.
            Robolectric.buildActivity(FragmentActivity::class.java).setup()
            val deadline = System.currentTimeMillis() + 10_000
            while (errors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            // The foreground update fails the same way and its code reaches the global error list
            // exactly once.
            assertEquals("NETWORK_ERROR", errors.single().errCode)
        } finally {
            server.stop(0)
            if (previousHost == null) System.clearProperty("dpsdk.host") else System.setProperty("dpsdk.host", previousHost)
        }
    }

    /**
     * Returns "ok" or the reported error code; countDown before await returns makes the callback's
     * write to result visible here.
     */
    private fun update(): String {
        val done = CountDownLatch(1)
        var result = ""
        DPSDK.updateConfig(success = { result = "ok"; done.countDown() }, error = { code, _ -> result = code; done.countDown() })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun dpAppsAreSingletonsCopiedWithTheirSettings() {
        initSdk()
        storeConfig("a1" to """{"url":"https://m.lantavo.com/a1/"}""", "a2" to """{"url":"https://m.lantavo.com/a2/"}""")
        var loaded: Set<String> = emptySet()
        DPSDK.getDPApps(success = { loaded = it.keys })
        assertEquals(setOf("a1", "a2"), loaded)

        val lifecycle = DefaultDPAppLifecycleListener()
        // The setters return the app itself, so the chain yields the registered instance.
        val source = DPSDK.getDPApp("a1")
            .setDPAppConfig(DPAppConfig.Builder().addUrlParam("uid", "7").setThemeColor(1).build())
            .setDPAppLifecycleListener(lifecycle)
            .setCustomEventListener { _, _, _, _ -> }
        // getDPApp hands back the same instance each time.
        assertSame(source, DPSDK.getDPApp("a1"))

        // The copy is registered under the new id and shares the source's URL params, lifecycle
        // listener and custom event listener.
        val copy = DPSDK.copyDPApp("a1", "a2")
        assertSame(copy, DPSDK.getDPApp("a2"))
        assertEquals(mapOf("uid" to "7"), copy.getDPAppConfig().extraUrlParams)
        assertSame(lifecycle, copy.getDPAppLifecycleListener())
        assertSame(source.getCustomEventListener(), copy.getCustomEventListener())
        // The copy's theme colour is compared with the SDK config's themeColor rather than with
        // the value set on the source.
        assertEquals(DPSDK.getDPSdkConfig().themeColor, copy.getDPAppConfig().themeColor)
        // No source app: a fresh app, registered under the new id.
        assertSame(DPSDK.copyDPApp("none", "a3"), DPSDK.getDPApp("a3"))
        // Copying onto its own id returns the source instance.
        assertSame(source, DPSDK.copyDPApp("a1", "a1"))
    }
}
