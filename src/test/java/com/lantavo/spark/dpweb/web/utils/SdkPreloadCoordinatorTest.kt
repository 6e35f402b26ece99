/*
 * Checks the SDK's URL preload. It starts only once an activity is in the foreground, loads each
 * URL in a throwaway web view, destroys that web view when the page finishes and marks the run
 * done. A run that times out blocks new triggers until a network task restarts it. The coordinator
 * is read from DPSDK's private field by reflection, and the main looper is idled by hand so that
 * posted and idle-time work runs.
 */
package com.lantavo.spark.dpweb.web.utils

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.lantavo.spark.dpweb.web.DPSDK
import com.lantavo.spark.dpweb.web.WebSdkTestSupport.initSdk
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkPreloadCoordinatorTest {
    private val url = "https://m.lantavo.com/a1/home"

    /** Lets the main looper run to idle, idle handlers (the preload start) included. */
    private fun idle() {
        Handler(Looper.getMainLooper()).post {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun coordinator() =
        DPSDK::class.java.getDeclaredField("preloadCoordinator").apply { isAccessible = true }.get(DPSDK) as SdkPreloadCoordinator

    @Test
    fun setPreLoadUrlWaitsForTheForegroundThenWarmsEachUrlOnce() {
        initSdk()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        DPSDK.setPreLoadUrl(controller.get(), listOf(url))
        // The activity is created but not yet started, so nothing is in the foreground and nothing
        // is preloaded.
        assertNull(coordinator().currentHelper)

        controller.start().resume()
        idle()
        val helper = coordinator().currentHelper!!
        val webView = helper.webViews!!.single()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // Finishing the load as the page would ends the run: the web view is destroyed and the
        // helper released.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        idle()
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertTrue(coordinator().preloaded)
        assertNull(coordinator().currentHelper)
        // A new config (DPSDK.setDPSdkConfig) preloads again.
        coordinator().reset()
        coordinator().triggerPreload("remote_config_success")
        idle()
        assertEquals(url, shadowOf(coordinator().currentHelper!!.webViews!!.single()).lastLoadedUrl)
    }

    @Test
    fun aRunThatTimesOutStopsUntilTheNetworkComesBack() {
        initSdk()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DPSDK.setPreLoadUrl(activity, listOf(url))
        idle()
        val helper = coordinator().currentHelper!!

        // Advancing the clock by the timeout without the page finishing fires the timeout, which
        // completes the helper and drops its web views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SdkPreloadCoordinator.PRELOAD_TIMEOUT_MS))
        assertTrue(coordinator().timeoutFired)
        assertTrue(helper.completed.get())
        assertNull(helper.webViews)
        coordinator().triggerPreload("remote_config_success")
        // While the timeout mark is set, a trigger starts no new run.
        assertNull(coordinator().currentHelper)

        // Running the task clears the mark and starts a new preload of the same URL.
        SdkPreloadTask(coordinator(), 0).run()
        idle()
        assertFalse(coordinator().timeoutFired)
        assertEquals(url, shadowOf(coordinator().currentHelper!!.webViews!!.single()).lastLoadedUrl)
    }
}
