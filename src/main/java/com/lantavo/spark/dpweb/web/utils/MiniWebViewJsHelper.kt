/*
 * Exposes named native actions to pages in a bridge web view and answers them through JSON
 * callbacks built by WebCallbackUtils. Construction registers one bridge handler, built from the
 * web view and this helper, and attaches the helper to the activity lifecycle so the weak activity
 * reference is cleared on destroy. Actions that need no page state (capability checks, system
 * info, clipboard writes, settings navigation, stored config lookup) live in the companion object
 * and take the activity as a parameter. Page actions (opening, closing or navigating back, reading
 * or replacing the page config, readiness) go through the MiniWebViewHost. The version map also
 * serves as the list of action names reported as supported.
 */
package com.lantavo.spark.dpweb.web.utils

import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.lantavo.spark.dpweb.BridgeWebView
import com.lantavo.spark.dpweb.CallBackFunction
import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity
import com.lantavo.spark.dpweb.entity.JsHandlerEntity
import com.lantavo.spark.dpweb.entity.JsSystemJsonEntity
import com.lantavo.spark.dpweb.ui.JsWebViewActivity
import com.lantavo.spark.dpweb.utils.AppUtils
import com.lantavo.spark.dpweb.utils.DeviceUtils
import com.lantavo.spark.dpweb.utils.JsActivityStackManager
import com.lantavo.spark.dpweb.utils.JsMmkvUtils
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils
import com.lantavo.spark.dpweb.utils.JsonUtil
import com.lantavo.spark.dpweb.utils.UrlAndLanguageUtils.getLastRouteSegment
import com.lantavo.spark.dpweb.utils.UrlAndLanguageUtils.toUrlOrNull
import com.lantavo.spark.dpweb.web.DPSDK

import androidx.fragment.app.FragmentActivity

import com.google.gson.reflect.TypeToken

import java.lang.ref.WeakReference
import java.util.TimeZone

import org.json.JSONObject

/**
 * appId selects which stored web config openWebview consults; the host is held strongly while the
 * activity is only weakly referenced.
 */
class MiniWebViewJsHelper(
    webViewActivity: FragmentActivity,
    @JvmField val host: MiniWebViewHost,
    webView: BridgeWebView,
    @JvmField val appId: String,
) : DefaultLifecycleObserver {
    /**
     * Weak so the helper does not keep the activity alive; onDestroy clears it, after which get()
     * yields null.
     */
    @JvmField val activityRef = WeakReference<FragmentActivity>(webViewActivity)

    companion object Action {
        // Maps an action name to its minimum SDK version; canIUse treats any name absent here as
        // unavailable, and getSdkInfo reports the "getSdkInfo" entry as the SDK version.
        val ACTION_VERSION_MAP = mapOf(
            "getSystemInfo" to "1.0.0",
            "getSdkInfo" to "2.0.0",
            "openWebview" to "1.0.0",
            "webviewConfig" to "1.0.0",
            "closeWebview" to "1.0.0",
            "openMiniApp" to "1.0.0",
            "jsbReady" to "1.0.0",
            "setClipboardData" to "1.0.0",
            "goToESIMSettings" to "1.0.0",
            "getMiniAppConfig" to "1.0.0",
            "getWebviewConfig" to "1.0.0",
            "navigateBack" to "1.0.2",
            "canIUse" to "1.0.2",
            "getAuthCode" to "1.0.0"
        )

        // Looks up entity.target in ACTION_VERSION_MAP and replies with status 1 whether or not it
        // is found; only isAvailable tells the cases apart. For target "navigateBack" the reply
        // carries isAvailable 1 and minSdkVersion "1.0.2"; for an unknown target it carries
        // isAvailable 0 and no version. Only a thrown exception produces the canIUse_fail error.
        @JvmStatic
        fun canIUse(entity: JsHandlerEntity, function: CallBackFunction?) {
            try {
                val target = entity.target
                val version = Action.ACTION_VERSION_MAP[target]
                if (version.isNullOrEmpty()) {
                    function?.onCallBack(WebCallbackUtils.createJson(statusCode = 1,
                        data = HashMap<String, Any?>().apply {
                            put("isAvailable", 0)
                            put("platform", "Android")
                            put("target", target)
                        })
                    )
                } else {
                    function?.onCallBack(
                        WebCallbackUtils.createJson(
                            statusCode = 1,
                            data = HashMap<String, Any?>().apply {
                                put("isAvailable", 1)
                                put("minSdkVersion", version)
                                put("platform", "Android")
                                put("target", target)
                            })
                    )
                }
            } catch (t: Throwable) {
                function?.onCallBack(
                    WebCallbackUtils.createErrorJson(
                        errCode = 0,
                        customErrCode = "canIUse_fail",
                        customErrMsg = t.message
                    )
                )
            }
        }

        // Packs app version, OS name and release, configured SDK language, device id, default time
        // zone id and a brand-model string into one JsSystemJsonEntity. Nothing is gathered when
        // there is no callback, and the activity must be non-null.
        @JvmStatic
        fun getSystemInfo(activity: FragmentActivity?, function: CallBackFunction?) {
            if (function == null) return
            val systemJsonEntity = JsSystemJsonEntity(
                AppUtils.getAppVersion(activity!!),
                "android",
                "${Build.VERSION.RELEASE}",
                DPSDK.getDPSdkConfig().language,
                DeviceUtils.uuid,
                TimeZone.getDefault().id,
                Build.BRAND + "-" + Build.MODEL
            )
            function.onCallBack(
                WebCallbackUtils.createJson(
                    statusCode = 1, data = systemJsonEntity
                )
            )
        }

        @JvmStatic
        fun setClipboardData(activity: FragmentActivity?, entity: JsHandlerEntity, function: CallBackFunction?) {
            try {
                val data = entity.data
                // A null activity or a service that is not a ClipboardManager both leave clipboard
                // null, which leads to the "clipboard is null" error.
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText("probe", data)
                clipboard?.setPrimaryClip(clip)
                if (clipboard != null) {
                    var ok = false
                    // Guards getItemAt(0) against a missing or empty primary clip; in that case ok
                    // stays false.
                    if (clipboard.hasPrimaryClip() && clipboard.primaryClip?.itemCount ?: 0 > 0) {
                        ok = clipboard.primaryClip?.getItemAt(0)?.coerceToText(activity)
                            ?.toString() == data
                    }
                    if (function != null) {
                        if (ok) {
                            function.onCallBack(WebCallbackUtils.createJson(statusCode = 1))
                        } else {
                            function.onCallBack(
                                WebCallbackUtils.createErrorJson(
                                    errCode = 0, customErrCode = "", customErrMsg = "read check fail"
                                )
                            )
                        }
                    }
                } else {
                    function?.onCallBack(
                        WebCallbackUtils.createErrorJson(
                            errCode = 0, customErrCode = "", customErrMsg = "clipboard is null"
                        )
                    )
                }
            } catch (t: Throwable) {
                function?.onCallBack(
                    WebCallbackUtils.createErrorJson(
                        errCode = 0, customErrCode = "", customErrMsg = t.message
                    )
                )

            }
        }

        // Tries the wireless settings screen first and falls back to the main settings screen when
        // no app resolves it or launching throws. The callback gets status 1 whichever path runs,
        // including when neither screen opens.
        @JvmStatic
        fun goToESIMSettings(activity: FragmentActivity?, function: CallBackFunction?) {
            val opened = try {
                val wirelessIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                wirelessIntent.putExtra("EXTRA_SUB_ID", -1)
                wirelessIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // A null result means no activity handles the intent, so control moves to the
                // fallback instead of a launch failing.
                if (wirelessIntent.resolveActivity(activity!!.packageManager) != null) {
                    activity.startActivity(wirelessIntent)
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
            if (!opened) {
                // 兜底：系统设置首页
                try {
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity!!.startActivity(intent)
                } catch (_: Exception) {
                    // ignore
                }
            }
            function?.onCallBack(WebCallbackUtils.createJson(statusCode = 1))
        }

        // entity.target is read as a JSON string. Without an appId it returns the whole stored
        // "js_config" map; with one it returns only the entry under that id, parsed as a JSON
        // object. Example: target {"appId":"a1"} with stored js_config {"a1":{"x":1}} replies with
        // {"x":1}.
        @JvmStatic
        fun getMiniAppConfig(entity: JsHandlerEntity, function: CallBackFunction?) {
            val targetJson: String = entity.target ?: ""
            try {
                // Malformed or empty target JSON becomes null here, which leads to the
                // whole-config branch.
                val jsonObject: JSONObject? = try {
                    JSONObject(targetJson)
                } catch (e: Exception) {
                    null
                }
                val appId = jsonObject?.getString("appId") ?: ""
                if (appId.isEmpty()) {
                    val mapType = object : TypeToken<Map<String?, Any?>?>() {
                    }.type
                    val mmkvValue = JsMmkvUtils.getMmkvValue("js_config")
                    val map: Map<String, Any>? = if (mmkvValue != null) {
                        JsonUtil.fromJson<Map<String, Any>>(mmkvValue, mapType)
                    } else {
                        JsonUtil.fromJson<Map<String, Any>>("", mapType)
                    }
                    function?.onCallBack(
                        WebCallbackUtils.createJson(
                            statusCode = 1, data = map
                        )
                    )
                } else {
                    val jsConfigJson = JsMmkvUtils.getMmkvValue("js_config") ?: ""
                    val jsConfigObject: JSONObject? = try {
                        JSONObject(jsConfigJson)
                    } catch (e: Exception) {
                        null
                    }
                    // getString on an object-valued entry returns its JSON text, which is why it
                    // is parsed again below; an unreadable stored config ends with a reply whose
                    // data is null.
                    val appConfig = jsConfigObject?.getString(appId)
                    val json: JSONObject? = try {
                        JSONObject(appConfig ?: "")
                    } catch (e: Exception) {
                        null
                    }
                    function?.onCallBack(
                        WebCallbackUtils.createJson(
                            statusCode = 1, data = json
                        )
                    )
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Lifecycle observers must be added on the main thread, so construction off the main thread
     * posts the registration to the UI thread. The handler registration below runs at once on the
     * calling thread in both cases.
     */
    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webViewActivity.lifecycle.addObserver(this)
        } else {
            webViewActivity.runOnUiThread {
                webViewActivity.lifecycle.addObserver(this)
            }
        }

        // The handler name comes from the SDK config ("dpMiniAppJsbHandler" unless changed).
        webView.registerHandlerInternal(
            DPSDK.getDPSdkConfig().handlerName,
            MiniWebViewBridgeHandler(webView, this)
        )
    }

    /**
     * Drops the activity reference so that later activityRef.get() returns null instead of the
     * destroyed activity.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        activityRef.clear()
    }

    /**
     * Marks the bridge ready on the host even when there is no callback, then replies with the
     * version from ACTION_VERSION_MAP ("2.0.0").
     */
    private fun getSdkInfo(function: CallBackFunction?) {
        host.jsbReady()
        if (function != null) {
            val sdkData = mapOf("version" to Action.ACTION_VERSION_MAP["getSdkInfo"])
            function.onCallBack(
                WebCallbackUtils.createJson(
                    statusCode = 1, data = sdkData
                )
            )
        }
    }

    /**
     * Builds the new page's config by layering maps, starts JsWebViewActivity for the url and can
     * finish earlier pages. A successful run sends no callback; only a missing url or a thrown
     * error replies.
     */
    fun openWebview(activity: FragmentActivity?, entity: JsHandlerEntity, function: CallBackFunction?) {
        try {
            val url = entity.url
            if (url.isNullOrEmpty()) {
                DPSDK.reportGlobalError("MISSING_URL", "openWebview url is missing")
                function?.onCallBack(
                    WebCallbackUtils.createErrorJson(
                        errCode = 0, customErrCode = "MISSING_URL", customErrMsg = "openWebview url is missing"
                    )
                )
                return
            }
            val pageName = entity.pageName
            val reportPageName = entity.reportPageName
            // 优先用 pageSetting（字符串 JSON）解析为配置
            val pageSettingJson = entity.pageSetting
            val settingFromEntity = if (!pageSettingJson.isNullOrEmpty()) {
                JsonUtil.fromJson(pageSettingJson, JsHandlerConfigEntity::class.java)
            } else null

            // A url with no last segment yields "", which matches no path entry, so only the
            // global setting applies.
            val matchSegment: String? = getLastRouteSegment(url) ?: ""
            val config = JsWebConfigUtils.getConfig(appId)
            // The first path entry whose path contains the segment wins, and matching is by
            // substring. With segment "home", an entry "/pages/home" matches, and so would
            // "/pages/homepage".
            val pathSetting =
                config?.pathList?.firstOrNull { pathEntry -> !matchSegment.isNullOrEmpty() && (pathEntry.path ?: "").contains(matchSegment) }
                    ?.pageSetting
            val globalSetting = JsWebConfigUtils.getConfig(appId)?.pageSetting
            // Keys are merged in rising priority because each putAll overwrites earlier keys:
            // global, then path, then the external-link hideHead override, then the caller's own
            // pageSetting. Example: a global hideHead "1" on an external host becomes "0", but a
            // pageSetting that contains hideHead "1" sets it back.
            val mapData = mutableMapOf<String, Any?>()
            globalSetting?.let { JsonUtil.toMap(it)?.let { m -> mapData.putAll(m) } }
            pathSetting?.let { JsonUtil.toMap(it)?.let { m -> mapData.putAll(m) } }
            // A url that does not parse leaves domain empty, so it is not treated as external.
            val safeUrl = toUrlOrNull(url)
            val domain = safeUrl?.host ?: ""
            // Only hosts whose name lacks the fixed substring, compared case-insensitively, count
            // as external.
            if (domain.isNotEmpty() && !domain.contains("lantavo", ignoreCase = true)) {
                // 外链：hideHead 设为 0
                mapData["hideHead"] = "0"
            }
            settingFromEntity?.let {
                JsonUtil.toMap(it)?.let { m -> mapData.putAll(m) }
            }
            val settingFromString = JsonUtil.parseHandlerConfig(mapData)
            // If the merged map cannot be turned into a config, the caller's parsed pageSetting is
            // used alone; both may be null.
            val pageSetting: JsHandlerConfigEntity? = settingFromString ?: settingFromEntity
            // 根据 closeAllPrevPages 决定是否关闭前面的页面
            val closeAllPrevPages = entity.closeAllPrevPages ?: "0"
            // Only the exact string "1" turns this on; any other value is treated as off.
            if (closeAllPrevPages == "1") {
                // 关闭除了当前页以外的其他活动页面
                try {
                    // The current activity is spared so it can still start the new page below; it
                    // is finished afterwards.
                    JsActivityStackManager.getInstance().activities.forEach { (_, v) ->
                        if (v != activity) {
                            v.finish()
                        }
                    }
                } catch (_: Exception) {
                }
            }

            // The new page is started before the current activity is finished, so the launch comes
            // from a live activity.
            JsWebViewActivity.start(
                activity, url, pageSetting, appId, pageName, reportPageName
            )

            val closePrevPage = entity.closePrevPage ?: "0"
            if (closePrevPage == "1" || closeAllPrevPages == "1") {
                // closeAllPrevPages also closes the current page, not only the earlier ones.
                activity?.finish()
            }
        } catch (t: Throwable) {
            function?.onCallBack(
                WebCallbackUtils.createErrorJson(
                    errCode = 0, customErrCode = "", customErrMsg = t.message
                )
            )
        }
    }

    /**
     * Pops without a route path and replies with status 1 and null data; the callback is optional.
     */
    private fun closeWebview(function: CallBackFunction?) {
        host.popWebViewBack()
        if (function != null) {
            function.onCallBack(WebCallbackUtils.createJson(statusCode = 1, data = null))
        }
    }

    private fun openMiniApp(entity: JsHandlerEntity, function: CallBackFunction?) {
    }

    /**
     * Gives the host the same readiness signal as getSdkInfo, but replies with empty data instead
     * of a version.
     */
    private fun jsbReady(function: CallBackFunction?) {
        host.jsbReady()
        function?.onCallBack(
            WebCallbackUtils.createJson(
                statusCode = 1, data = null
            )
        )

    }

    /**
     * Replies with the host's current page config, which is null when the host has none set.
     */
    private fun getWebviewConfig(function: CallBackFunction?) {
        function?.onCallBack(
            WebCallbackUtils.createJson(
                statusCode = 1, data = host.currentJsHandlerConfigEntity
            )
        )
    }

    /**
     * {
     *     "config": {
     *
     *     },
     *     "delta":1 // 后退多少级， 默认1
     * }
     *
     */
    private fun navigateBack(entity: JsHandlerEntity, function: CallBackFunction?) {
        // The step count is read from steps and the route from path. A missing, empty or "1" step
        // count pops once. In every case the path is passed to each pop and echoed back as data.
        // Example: steps "3" calls popWebViewBack three times with the same path; "0" or a
        // negative count pops nothing but still replies with status 1.
        val delta = entity.steps
        val routePath: String? = entity.path
        if (delta == null || delta.isEmpty() || delta == "1") {
            host.popWebViewBack(routePath)
            function?.onCallBack(
                WebCallbackUtils.createJson(
                    statusCode = 1, data = routePath
                )
            )
            return
        }

        val stepCount = delta.toInt()
        if (stepCount < 0) {
            function?.onCallBack(WebCallbackUtils.createJson(statusCode = 1, data = routePath))
            return
        }

        for (popIndex in 0 until stepCount) {
            host.popWebViewBack(routePath)
        }

        function?.onCallBack(
            WebCallbackUtils.createJson(
                statusCode = 1, data = routePath
            )
        )
    }

    /**
     * Parses entity.config into a JsHandlerConfigEntity, hands it to the host to apply and echoes
     * it back. When parsing yields null, neither the host nor the caller is notified.
     */
    private fun updateWebviewConfig(entity: JsHandlerEntity, function: CallBackFunction?) {
        val config = JsonUtil.fromJson(entity.config, JsHandlerConfigEntity::class.java)
        if (config != null) {
            host.updatePageSetting(config)
            function?.onCallBack(
                WebCallbackUtils.createJson(
                    statusCode = 1, data = config
                )
            )
        }
    }
}
