package com.lantavo.spark.dpweb.web

import android.app.ActivityManager
import com.lantavo.spark.dpweb.entity.JsException
import com.lantavo.spark.dpweb.utils.JsActivityStackManager
import com.lantavo.spark.dpweb.web.utils.AppVisibilityManager
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** A freshly initialised SDK for each test; the SDK's singletons outlive a test's Application. */
object WebSdkTestSupport {
    /**
     * Errors can arrive from the update thread while a test polls this list.
     */
    val errors = CopyOnWriteArrayList<JsException>()

    fun initSdk(config: DPSDKConfig = DPSDKConfig.Builder().build()) {
        // Drops the previous test's SDK state before it is set up again.
        DPSDK.logout()
        // Visibility then follows the activities only, not Robolectric's always-foreground process.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        // Counters from earlier tests would otherwise leave the app counted as visible or hidden.
        AppVisibilityManager.application = null
        AppVisibilityManager.startedCount = 0
        AppVisibilityManager.stoppedCount = 0
        AppVisibilityManager.resumedCount = 0
        AppVisibilityManager.pausedCount = 0
        AppVisibilityManager.updateVisibility(false)
        JsActivityStackManager.instance = null
        DPSDK.init(app).setDPSdkConfig(config)
        errors.clear()
        DPSDK.setGlobalErrorListener { errors += it }
    }

    /** Stores the apps' configs as updateConfig does and loads them. */
    fun storeConfig(vararg apps: Pair<String, String>) {
        val result = JSONObject()
        // Stored here as nested objects; the screen tests store each config as a quoted string,
        // and both forms load.
        for ((appId, json) in apps) result.put(appId, JSONObject(json))
        MMKV.defaultMMKV().encode("js_config", result.toString())
        DPSDK.getDPApps()
    }
}
