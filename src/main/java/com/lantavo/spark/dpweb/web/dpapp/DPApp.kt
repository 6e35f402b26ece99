/*
 * Resolves a page of one configured web app to a URL and page settings, then either builds an
 * embeddable web view fragment or starts a web view activity for it. Both entry points read the
 * app's config through JsWebConfigUtils, pick the page entry by path or home flag, and assemble
 * the URL with buildUrl. They then layer the global page setting under the page's own setting and
 * resolve a localized title from the page name. The class also holds per-app listeners and title
 * styling, set through chainable setters and read back by the web view screens.
 */
package com.lantavo.spark.dpweb.web.dpapp

import android.content.Context
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lantavo.spark.dpweb.CallBackFunction
import com.lantavo.spark.dpweb.entity.JsCustomEventMsgEntity
import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity
import com.lantavo.spark.dpweb.entity.JsPathEntity
import com.lantavo.spark.dpweb.ui.JsWebViewActivity
import com.lantavo.spark.dpweb.ui.JsWebViewFragment
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils
import com.lantavo.spark.dpweb.utils.JsonUtil
import com.lantavo.spark.dpweb.utils.MiniLogUtils
import com.lantavo.spark.dpweb.utils.toUrlOrNull
import com.lantavo.spark.dpweb.web.DPSDK
import com.lantavo.spark.dpweb.web.listener.DPAppLifecycleListener
import com.lantavo.spark.dpweb.web.listener.NavigationBackInterceptListener
import com.lantavo.spark.dpweb.web.listener.SecurityDialogListener
import org.json.JSONException
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * One instance per appId; listeners and styling stored here apply to every page this instance
 * opens.
 */
class DPApp(
    val appId: String
) {
    /**
     * Supplies extraUrlParams to buildUrl; setDPAppConfig replaces it wholesale.
     */
    internal var dpAppConfig: DPAppConfig = DPAppConfig.Builder().build()

    // 顶部
    private var mTitleTypeface: Typeface? = null
    private var mTitleTextSizeSp: Float? = null
    /**
     * Read-only views for in-module code; both stay null until setTitleStyle is called.
     */
    internal val titleTypeface get() = mTitleTypeface
    internal val titleTextSizeSp get() = mTitleTextSizeSp

    fun open(context: Context, path: String? = null, setting: JsHandlerConfigEntity? = null, paramsMap: String? = null, logId: String? = null) {
    }


    @JvmOverloads
    fun getFragmentPage(path: String? = null, setting: JsHandlerConfigEntity? = null, paramsMap: String? = null): Fragment? {
        return null
    }


    /**
     * Returns null on every failure, after reporting an error code: SDK not initialized, no config
     * for appId, config without url, or no matching page.
     */
    @JvmOverloads
    fun getFragmentPage(context: Context, path: String? = null): Fragment? {
        if (!DPSDK.isInitialized) {
            DPSDK.reportGlobalError(
                "SDK_NOT_INITIALIZED",
                "DPSDK is not initialized before getFragmentPage/open"
            )
            return null
        }
        // An empty or null path selects the first entry flagged as home page; otherwise the first
        // entry whose path equals the argument.
        val config = JsWebConfigUtils.getConfig(appId)
        if (config == null) {
            val message = "DPApp open config is null for appId: $appId"
            MiniLogUtils.outerLog(message)
            DPSDK.reportGlobalError("APP_CONFIG_NOT_FOUND", message)
            return null
        }

        val configUrl = config.url
        if (configUrl == null) {
            val message = "DPApp open configUrl is null for appId: $appId"
            MiniLogUtils.outerLog(message)
            DPSDK.reportGlobalError("CONFIG_NOT_LOADED", message)
            return null
        }

        val pathList = config.pathList
        val targetItem = if (!path.isNullOrEmpty()) {
            pathList?.find { it.path == path }
        } else {
            pathList?.find { it.isHomePage == true }
        }

        if (targetItem == null) {
            val message = "DPApp open targetItem is null for path: $path"
            MiniLogUtils.outerLog(message)
            DPSDK.reportGlobalError("PAGE_NOT_FOUND", message)
            return null
        }
        // Reads the config a second time to get defaultParams, which become the URL's base query
        // parameters.
        val defaultParams = JsWebConfigUtils.getConfig(appId)?.defaultParams
        val url = buildUrl(configUrl, targetItem.path, targetItem.params, defaultParams)
        val globalSetting = config.pageSetting
        if (targetItem?.pageSetting == null) {
            // With no page setting a copy of the global one is attached, so later edits such as
            // hideHead stay with this page and leave the shared global object alone.
            targetItem?.pageSetting = globalSetting?.copy() ?: JsHandlerConfigEntity()
        } else if (globalSetting != null) {
            // Global keys go in first and page keys overwrite them, e.g. global {hideHead:"1",
            // x:"a"} with page {hideHead:"0"} gives {hideHead:"0", x:"a"}; if parsing the merged
            // map fails, the page keeps its own setting unmerged.
            val mergedMap = mutableMapOf<String, Any?>()
            JsonUtil.toMap(globalSetting)?.let { mergedMap.putAll(it) }
            JsonUtil.toMap(targetItem?.pageSetting)?.let { mergedMap.putAll(it) }
            val mergedSetting = JsonUtil.parseHandlerConfig(mergedMap)
            if (mergedSetting != null) {
                // Writes the merged setting onto the path entry returned from the config, not onto
                // a local copy.
                targetItem!!.pageSetting = mergedSetting
            }
        }
        // Extract title string for the current language using getString()
        val title = if (targetItem.pageSetting == null) null else targetItem.pageName?.let { jsonStr ->
            var localized: String? = null
            // pageName is expected to be a JSON object keyed by language tag; a plain, non-JSON
            // name yields a null title rather than the raw string.
            try {
                val json = try {
                    JSONObject(jsonStr)
                } catch(_: Exception) {
                    null
                }
                localized = json?.let {
                    if (it.has(DPSDK.dpSdkConfig.language)) {
                        it.getString(DPSDK.dpSdkConfig.language)
                    } else {
                        null
                    }
                }
                // With language "fr-FR" and pageName {"en-US":"Home"}, the lookup misses and the
                // title falls back to "Home"; an empty localized value also falls back.
                if (localized.isNullOrEmpty() && json != null && json.has("en-US")) {
                    localized = json.getString("en-US")
                }
            } catch (e: Exception) {
                // keep the title resolved so far
            }
            localized
        }
        val settingUsed = targetItem?.pageSetting
        // The host check runs after the merge so that it overrides whatever hideHead the merged
        // setting carried.
        val host = url.toUrlOrNull()?.host.orEmpty()
        // A page served from a host not containing "lantavo" is forced to hideHead "0"; an
        // unparseable URL gives an empty host and is left as configured.
        if (host.isNotEmpty() && !host.contains("lantavo", ignoreCase = true) && settingUsed != null) {
            settingUsed.hideHead= "0"
        }

        // The context argument is not used in building the fragment.
        return JsWebViewFragment.instance(
            url = url,
            config = settingUsed,
            appId = appId,
            title = title,
        )
    }

    /**
     * Follows the same resolution steps as getFragmentPage but starts an activity and records
     * timing marks along the way.
     */
    @JvmOverloads
    fun open(context: Context, path: String? = null) {
        if (!DPSDK.isInitialized) {
            DPSDK.reportGlobalError(
                "SDK_NOT_INITIALIZED",
                "DPSDK is not initialized before open"
            )
            return
        }
        // Taken before any lookup and handed to the activity, so the activity can measure total
        // open time from this point.
        val openStartTimeMs = System.currentTimeMillis()
        val config = JsWebConfigUtils.getConfig(appId)
        if (config == null) {
            val message = "DPApp open config is null for appId: $appId"
            MiniLogUtils.outerLog(message)
            DPSDK.reportGlobalError("APP_CONFIG_NOT_FOUND", message)
            return
        }

        // Taken after getConfig returns, so the first costMs covers only the config lookup.
        val resolveConfigStartTimeMs = System.currentTimeMillis()
        val configUrl = config.url
        logOpenTraceDebug(
            "open_resolve_config_done costMs=${resolveConfigStartTimeMs - openStartTimeMs} hasConfigUrl=${!configUrl.isNullOrEmpty()}"
        )
        if (configUrl == null) {
            val message = "DPApp open configUrl is null for appId: $appId"
            MiniLogUtils.outerLog(message)
            DPSDK.reportGlobalError("CONFIG_NOT_LOADED", message)
            return
        }

        val pathList = config.pathList
        val targetItem = if (!path.isNullOrEmpty()) {
            pathList?.find { it.path == path }
        } else {
            pathList?.find { it.isHomePage == true }
        }

        if (targetItem == null) {
            val message = "DPApp open targetItem is null for path: $path"
            MiniLogUtils.outerLog(message)
            DPSDK.reportGlobalError("PAGE_NOT_FOUND", message)
            return
        }
        val buildUrlStartTimeMs = System.currentTimeMillis()
        val defaultParams = JsWebConfigUtils.getConfig(appId)?.defaultParams
        val url = buildUrl(configUrl, targetItem.path, targetItem.params, defaultParams)
        val buildUrlEndTimeMs = System.currentTimeMillis()
        logOpenTraceDebug(
            "open_build_url_done costMs=${buildUrlEndTimeMs - buildUrlStartTimeMs} pathHit=${targetItem.path} isHome=${targetItem.isHomePage ?: false}"
        )
        // Same global-under-page merge as in getFragmentPage; page keys win on conflict.
        val globalSetting = config.pageSetting
        if (targetItem?.pageSetting == null) {
            targetItem?.pageSetting = globalSetting?.copy() ?: JsHandlerConfigEntity()
        } else if (globalSetting != null) {
            val mergedMap = mutableMapOf<String, Any?>()
            JsonUtil.toMap(globalSetting)?.let { mergedMap.putAll(it) }
            JsonUtil.toMap(targetItem?.pageSetting)?.let { mergedMap.putAll(it) }
            val mergedSetting = JsonUtil.parseHandlerConfig(mergedMap)
            if (mergedSetting != null) {
                targetItem!!.pageSetting = mergedSetting
            }
        }
        val title = if (targetItem.pageSetting == null) null else targetItem.pageName?.let { jsonStr ->
            var localized: String? = null
            try {
                val json = try {
                    JSONObject(jsonStr)
                } catch(_: Exception) {
                    null
                }
                localized = json?.let {
                    if (it.has(DPSDK.dpSdkConfig.language)) {
                        it.getString(DPSDK.dpSdkConfig.language)
                    } else {
                        null
                    }
                }
                if (localized.isNullOrEmpty() && json != null && json.has("en-US")) {
                    localized = json.getString("en-US")
                }
            } catch (e: Exception) {
                // keep the title resolved so far
            }
            localized
        }
        val settingUsed = targetItem?.pageSetting
        val host = url.toUrlOrNull()?.host.orEmpty()
        if (host.isNotEmpty() && !host.contains("lantavo", ignoreCase = true) && settingUsed != null) {
            settingUsed.hideHead= "0"
        }
        // Marks the start of the activity launch; the final trace reports how long
        // JsWebViewActivity.start took to return.
        val startActivityTimeMs = System.currentTimeMillis()
        JsWebViewActivity.start(
            context = context,
            url = url,
            config = settingUsed,
            appId = appId,
            title = title,
            reportPageName = targetItem.reportPageName,
            openStartTimeMs = openStartTimeMs
        )
        logOpenTraceDebug(
            "open_start_activity_done costMs=${System.currentTimeMillis() - startActivityTimeMs}"
        )
    }

    /**
     * Receives every open trace message and discards it, so the timing strings are built but never
     * output.
     */
    private fun logOpenTraceDebug(message: String) {
        // no-op
    }

    /**
     * 构建最终 URL
     *
     * @param baseUrl       基础接口地址
     * @param itemPath      页面路径
     * @param paramsList list 形式参数（可为 null 或空）
     * @return 最终 URL
     */
    private fun buildUrl(
        baseUrl: String,
        itemPath: String?,
        paramsList: List<String>?,
        defaultParamsValue: String?
    ): String {

        // 1️. 去掉 baseUrl 末尾 "/"
        val urlPrefix = baseUrl.removeSuffix("/")

        // 2️. 去掉 itemPath 开头 "/"
        val cleanPath = itemPath?.removePrefix("/")
        val path =
            if (!cleanPath.isNullOrEmpty()) {
                "$urlPrefix/$cleanPath"
            } else {
                urlPrefix
            }

        // 3️. 处理参数
        val mergedParams = mutableMapOf<String, String>()
        // Default params come first, so extraUrlParams replaces any default with the same key.
        parseDefaultParams(defaultParamsValue)?.let {
            mergedParams.putAll(it)
        }
        // The page's params list is only checked for being non-empty; its own entries are not
        // added, and a non-empty list is what lets extraUrlParams into the URL.
        if (!paramsList.isNullOrEmpty()) {
            dpAppConfig.extraUrlParams?.let {
                mergedParams.putAll(it)
            }
        }
        // With no parameters the joined path is returned without a trailing "?".
        if (mergedParams.isEmpty()) return path
        return try {
            // Keys and values are form-encoded as UTF-8, so a space becomes "+"; "&" is used as
            // the separator when the path already holds a query, e.g. "…/home?a=1" plus lang=en
            // gives "…/home?a=1&lang=en".
            val queryString = mergedParams.entries.joinToString("&") { (key, value) ->
                "${urlEncode(key)}=${urlEncode(value)}"
            }
            "$path${if (path.contains("?")) "&" else "?"}$queryString"
        } catch (e: Exception) {
            // On any failure while joining, the URL falls back to the path without query
            // parameters.
            MiniLogUtils.outerLog("Failed to parse params: ${e.message}")
            path
        }
    }

    /**
     * Turns a JSON object string into string pairs; blank input or text that is not a JSON object
     * gives null, so no default params are added.
     */
    private fun parseDefaultParams(defaultParamsValue: String?): Map<String, String>? {
        if (defaultParamsValue.isNullOrBlank()) return null
        return try {
            val jsonObject = try {
                JSONObject(defaultParamsValue)
            } catch (_: Exception) {
                null
            }
            // Copied into a linked map so the order from the JSON iterator is kept into the query
            // string.
            val anyMap = jsonObject?.let { json ->
                val map = linkedMapOf<String, Any?>()
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = try {
                        json.get(key)
                    } catch (_: JSONException) {
                        null
                    }
                    // A key whose read fails is kept with a null value rather than dropped.
                    map[key] = value
                }
                map
            }
            // Blank keys are skipped; other values are stringified, e.g. {"v":2,"o":{"a":1}} gives
            // v="2" and o="{"a":1}".
            val paramsList = anyMap?.mapNotNull { (paramKey, value) ->
                if (paramKey.isBlank()) return@mapNotNull null
                // A null from a failed read becomes an empty string; a JSON null is an org.json
                // NULL object and its toString gives "null".
                val paramValue = value?.toString() ?: ""
                paramKey to paramValue
            }
            paramsList?.toMap()
        } catch (e: Exception) {
            MiniLogUtils.outerLog("Failed to parse defaultParams: ${e.message}")
            null
        }
    }

    /**
     * Uses the charset name overload of URLEncoder, which works on every Android API level.
     */
    private fun urlEncode(value: String) =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    // ---- 事件监听 ----
    // 自定义 (H5 → RN)
    internal var customEventListener: ((FragmentActivity, String, JsCustomEventMsgEntity, CallBackFunction?) -> Unit)? =
        null
    // 获取导航后回调
    internal var urlChangeListener: ((FragmentActivity, URL) -> Unit)? = null


    // getter 方法
    fun getDPAppAllPageInfo(): List<JsPathEntity> {
        // Builds a new list holding the same entry objects as the config; it is empty when no
        // config exists for this appId.
        val list = arrayListOf<JsPathEntity>()
        val config = JsWebConfigUtils.getConfig(appId)
        config?.pathList?.forEach { item ->
            list.add(item)
        }
        return list
    }

    /**
     * Returns the held instance itself, so edits through it affect later URL building.
     */
    fun getDPAppConfig(): DPAppConfig {
        return dpAppConfig
    }

    fun getDPAppLifecycleListener(): DPAppLifecycleListener? {
        return webViewLifecycleListener
    }

    fun getNavigationBackInterceptListener(): NavigationBackInterceptListener? {
        return navigationBackInterceptListener
    }

    fun getSecurityDialogListener(): SecurityDialogListener? {
        return securityDialogListener
    }

    fun getTitleTextSizeSp(): Float? {
        return mTitleTextSizeSp
    }

    fun getTitleTypeface(): Typeface? {
        return mTitleTypeface
    }

    /**
     * 获取导航后的监听
     */
    fun getUrlChangeListener(): ((FragmentActivity, URL) -> Unit)? {
        return urlChangeListener
    }

    /**
     * 获取自定义事件（H5 → RN）监听
     */
    fun getCustomEventListener(): ((FragmentActivity, String, JsCustomEventMsgEntity, CallBackFunction?) -> Unit)? {
        return customEventListener
    }

    /**
     * 处理来自 H5 的数据
     */
    fun handleH5Data(
        activity: FragmentActivity,
        data: String,
        jsCustomEventMsgEntity: JsCustomEventMsgEntity,
        function: CallBackFunction?,
    ) {
        // Does nothing when no custom event listener is registered, so the callback function is
        // never invoked in that case.
        customEventListener?.invoke(activity, data, jsCustomEventMsgEntity, function)
    }

    /**
     * 移除 自定义 (H5 → RN) 监听
     */
    fun removeCustomEventListener(): DPApp {
        // Each remove and set method returns this so calls can be chained.
        this.customEventListener = null
        return this
    }

    /**
     * 移除生命周期监听
     */
    fun removeDPAppLifecycleListener(): DPApp {
        this.webViewLifecycleListener = null
        return this
    }

    /**
     * 移除返回拦截监听
     */
    fun removeNavigationBackInterceptListener(): DPApp {
        this.navigationBackInterceptListener = null
        return this
    }

    /**
     * 移除安全弹窗监听
     */
    fun removeSecurityDialogListener(): DPApp {
        this.securityDialogListener = null
        return this
    }

    /**
     * 设置全局 DPApp 配置
     */
    fun setDPAppConfig(dpAppConfig: DPAppConfig): DPApp {
        // Replaces the whole config; earlier extraUrlParams are not kept.
        this.dpAppConfig = dpAppConfig
        return this
    }

    /**
     * 注册生命周期监听
     */
    fun setDPAppLifecycleListener(listener: DPAppLifecycleListener?): DPApp {
        this.webViewLifecycleListener = listener
        return this
    }

    /**
     * 运行 WebViewActivity 设置导航后事件拦截当前页面的返回
     */
    fun setNavigationBackInterceptListener(listener: NavigationBackInterceptListener): DPApp {
        this.navigationBackInterceptListener = listener
        return this
    }

    /**
     * 注册安全弹窗显示事件
     */
    fun setSecurityDialogListener(listener: SecurityDialogListener): DPApp {
        this.securityDialogListener = listener
        return this
    }

    /**
     * 自定义 (H5 → RN)
     * 设置该WebView 接收到接收到H5 调用`H5调DP的方法入口`时回调给RN的事件，DPApp全局生效
     */
    @JvmOverloads
    fun setCustomEventListener(listener: ((FragmentActivity, String, JsCustomEventMsgEntity, CallBackFunction?) -> Unit)? = null): DPApp {
        this.customEventListener = listener
        return this
    }

    /**
     * 设置顶部字体：如果没有统一设置字体可以使用该方法
     */
    @JvmOverloads
    fun setTitleStyle(typeface: Typeface, textSizeSp: Float? = null): DPApp {
        // A null size is stored as null, which clears any size set by an earlier call.
        this.mTitleTypeface = typeface
        this.mTitleTextSizeSp = textSizeSp
        return this
    }

    /**
     * 监听页面导航后的url
     */
    @JvmOverloads
    fun setUrlChangeListener(listener: ((FragmentActivity, URL) -> Unit)? = null): DPApp {
        this.urlChangeListener = listener
        return this
    }

    /**
     * Stored privately and read by other code only through the getter.
     */
    private var securityDialogListener: SecurityDialogListener? = null

    // 生命周期回调
    private var webViewLifecycleListener: DPAppLifecycleListener? = null
    /**
     * Delegates to webViewLifecycleListener, so reads and writes through this name and through the
     * public setter act on the same field.
     */
    internal var dpAppLifecycleListener by this::webViewLifecycleListener
    // 返回拦截回调
    internal var navigationBackInterceptListener: NavigationBackInterceptListener? = null
}
