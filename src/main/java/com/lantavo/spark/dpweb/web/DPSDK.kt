/*
 * Acts as the process-wide entry point of the web SDK. init stores the application context,
 * prepares MMKV storage, the device id, WebView lifecycle hooks and a preload coordinator, and the
 * setters keep the auth code, channel, title style and listeners in singleton fields.
 * setDPSdkConfig stores the config and registers a foreground listener that runs updateConfig each
 * time the app becomes visible. updateConfig builds the endpoint from env and client id and merges
 * concurrent callers into one OkHttp call guarded by configRequestLock. It then caches the
 * returned config in MMKV, saves per-app versions and prefetches HTML templates. DPApp instances
 * are cached per appId in a lazily created map that logout drops.
 */
package com.lantavo.spark.dpweb.web

import android.app.Application
import android.graphics.Typeface
import android.provider.Settings
import com.lantavo.spark.dpweb.entity.JsException
import com.lantavo.spark.dpweb.entity.JsWebConfigResultDetailEntity
import com.lantavo.spark.dpweb.entity.JsWebConfigResultEntity
import com.lantavo.spark.dpweb.ui.PreloadWebView
import com.lantavo.spark.dpweb.utils.DeviceUtils
import com.lantavo.spark.dpweb.utils.JsActivityStackManager
import com.lantavo.spark.dpweb.utils.JsMmkvUtils
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils
import com.lantavo.spark.dpweb.utils.JsonUtil
import com.lantavo.spark.dpweb.utils.MiniLogUtils
import com.lantavo.spark.dpweb.web.dpapp.DPApp
import com.lantavo.spark.dpweb.web.dpapp.DPAppConfig
import com.lantavo.spark.dpweb.web.utils.AppVisibilityManager
import com.lantavo.spark.dpweb.web.utils.EndpointSecrets
import com.lantavo.spark.dpweb.web.utils.PathSecrets
import com.lantavo.spark.dpweb.web.utils.SdkPreloadCoordinator
import com.tencent.mmkv.MMKV
import androidx.fragment.app.FragmentActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * 框架入口
 */
object DPSDK {

    const val BACK_TYPE_SYSTEM = 0
    const val BACK_TYPE_CUSTOM = 1

    const val HANDLE_NAME = "dpMiniAppJsbHandler"
    const val SEND_MSG_HANDLER_NAME = "onAppMessageHandler"

    /** Connect, read and write timeout of the SDK's HTTP client, in milliseconds. */
    private const val HTTP_TIMEOUT_MS = 15_000

    /**
     * Set only by init. Reading it before init throws UninitializedPropertyAccessException, which
     * isInitialized checks for.
     */
    lateinit var context: Application
        private set

    /**
     * Cache of one DPApp per appId. It is null until getDPApp or copyDPApp first creates it, and
     * logout sets it back to null.
     */
    private var DPApps: HashMap<String, DPApp>? = null

    /**
     * Defaults with logging and debug off, used until setDPSdkConfig replaces them; getRequestUrl
     * reads clientId and env from this value.
     */
    private var mDpSdkConfig: DPSDKConfig = DPSDKConfig.Builder().apply {
        isLog = false
        debug = false
    }.build()

    private var mTitleTextSizeSp: Float? = null
    val titleTextSizeSp: Float?
        get() = mTitleTextSizeSp

    private var mTitleTypeface: Typeface? = null
    val titleTypeface: Typeface?
        get() = mTitleTypeface

    private var mGlobalErrorListener: GlobalErrorListener? = null
    val globalErrorListener: GlobalErrorListener?
        get() = mGlobalErrorListener

    /**
     * 接口状态码：
     *      pre：预发布，
     *      uat：测试
     *      pro：正式
     */
    object Env {
        const val PRE = "pre"
        const val PRO = "pro"
        const val TEST = "test"
        const val UAT = "uat"
    }

    /**
     * Volatile so that a value set on one thread is visible to other threads reading authCode.
     */
    @Volatile
    private var mAuthCode: String? = null
    val authCode: String?
        get() = mAuthCode

    @Volatile
    private var mChannel: String? = null
    val channel: String?
        get() = mChannel

    /**
     * Listener added by the latest setDPSdkConfig call, kept so that a later call or logout can
     * remove exactly this one from AppVisibilityManager.listeners.
     */
    private var configForegroundListener: AppVisibilityManager.OnAppVisibilityChangedListener? = null
    /**
     * Created by init, or lazily by getPreloadCoordinator. logout releases it and sets it to null.
     */
    private var preloadCoordinator: SdkPreloadCoordinator? = null

    /**
     * Returns the existing coordinator, or builds one from context and stores it, so this needs
     * init to have set context first.
     */
    private fun getPreloadCoordinator(): SdkPreloadCoordinator {
        return preloadCoordinator ?: SdkPreloadCoordinator(context).also {
            preloadCoordinator = it
        }
    }

    /**
     * reason is a label passed through to the coordinator, such as remote_config_success or the
     * local fallback label from updateConfigOnForeground.
     */
    private fun triggerPreloadWithLocalConfig(reason: String) {
        getPreloadCoordinator().triggerPreload(reason)
    }

    /**
     * For each appId, writes its version to the default MMKV under config_version_<appId>, with a
     * null version stored as an empty string. It then starts one asynchronous template download
     * per prefetch URL. A failing MMKV write is swallowed so the downloads still start. Example:
     * entry demo with version 3 and two URLs gives config_version_demo = 3 and two downloads.
     */
    fun saveVersionsAndPrefetch(map: MutableMap<String, JsWebConfigResultDetailEntity>) {
        for ((appId, entity) in map) {
            val version = entity.version ?: ""
            try {
                MMKV.defaultMMKV()?.encode("config_version_$appId", version)
            } catch (_: Exception) {
            }
            entity.prefetchUrls?.forEach { url ->
                downLoadHtml(appId, url, entity.version ?: "")
            }
        }
    }

    /**
     * Returns null when clientId is the empty string. Otherwise it joins a host with a path
     * template whose placeholder is filled with clientId, adding a slash only when the host does
     * not already end with one. Example: hosts h/ and h both give h/p for path p.
     */
    private fun getRequestUrl(): String? {
        val configClientId = mDpSdkConfig.clientId
        if ("" == configClientId) {
            return null
        }

        // UAT uses the same host as PRE; unknown env values fall back to the PRO host.
        // The "dpsdk.host" system property, when set, replaces the env host.
        val host = System.getProperty("dpsdk.host") ?: when (mDpSdkConfig.env) {
            Env.PRE -> EndpointSecrets.decode(EndpointSecrets.encodedPreHost)
            Env.UAT -> {
                EndpointSecrets.decode(EndpointSecrets.encodedPreHost)
            }

            Env.PRO -> EndpointSecrets.decode(EndpointSecrets.encodedProHost)
            Env.TEST -> {
                EndpointSecrets.decode(EndpointSecrets.encodedTestHost)
            }

            else -> EndpointSecrets.decode(EndpointSecrets.encodedProHost)
        }
        // 路径模板按字符码偏移 3 存储
        val encodedPath = PathSecrets.encodedPath
        val pattern = String(CharArray(encodedPath.size) { i -> (encodedPath[i] - 3).toChar() })
        // Every %s occurrence becomes the client id, so a template with two placeholders gets it
        // twice.
        val path = pattern.replace("%s", configClientId)
        return when {
            host.endsWith("/") -> host + path
            else -> "$host/$path"
        }
    }

    /**
     * Starts an asynchronous GET and returns at once. Results reach MMKV or the global error
     * listener only from OkHttp's callback thread. An empty URL is ignored without any report.
     */
    private fun downLoadHtml(appId: String, url: String, version: String) {
        try {
            // 验证URL是否为空
            if (url.isEmpty()) {
                return
            }

            // Request.Builder.url throws IllegalArgumentException on a malformed URL, and the
            // outer catch turns that into a NETWORK_ERROR report.
            val request = Request.Builder()
                .url(url)
                .build()
            val call = okHttpClient.newCall(request)

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    reportGlobalError("NETWORK_ERROR", "template download failed: ${e.message}")
                    MiniLogUtils.outerLog("Template download failed: msg=${e.message}")
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use { resp ->
                            // 验证HTTP响应状态
                            if (!resp.isSuccessful) {
                                reportGlobalError("SERVER_ERROR", "template download failed: ${resp.isSuccessful}, code: ${resp.code}")
                                MiniLogUtils.outerLog("Template download failed: httpSuccess=${resp.isSuccessful}, code=${resp.code}")
                                return
                            }

                            // string() reads the whole body into memory and can throw on a broken
                            // stream, which the catch below reports as NETWORK_ERROR.
                            val html = resp.body?.string()

                            // The stored template is keyed by appId, the trimmed URL and version,
                            // while the request itself used the untrimmed URL. An empty or missing
                            // body is dropped without an error report.
                            val trimmedUrl = url.trim()

                            // 验证HTML内容
                            if (!html.isNullOrEmpty()) {
                                // 保存新内容并清理旧版本
                                JsMmkvUtils.putAndRemoveOldVersions(appId, trimmedUrl, version, html)
                            }
                        }
                    } catch (e: Exception) {
                        reportGlobalError("NETWORK_ERROR", "template download failed exception: ${e.message}")
                        MiniLogUtils.outerLog("Template download exception: ${e.message}")
                    }
                }
            })
        } catch (e: Exception) {
            reportGlobalError("NETWORK_ERROR", "template download failed exception: ${e.message}")
            MiniLogUtils.outerLog("Template download exception: ${e.message}")
        }
    }

    /**
     * 复制一个新的DPApp对象，复制额外URL参数、生命周期监听、URL变化监听、自定义事件监听。<br>
     * 已存在的appId直接返回，不存在生成新的DPApp配置。
     */
    fun copyDPApp(needCopyAppId: String, newAppId: String): DPApp {
        // Copying an app onto itself returns the cached instance, creating it if absent, instead
        // of making a copy.
        if (needCopyAppId == newAppId) {
            return getDPApp(needCopyAppId)
        }
        if (DPApps == null) {
            DPApps = HashMap()
        }
        // An app already registered under newAppId wins, and nothing from the source is copied
        // onto it.
        var newDPApp = DPApps?.get(newAppId)
        if (newDPApp != null) {
            return newDPApp
        }
        val tempDPApp = DPApps?.get(needCopyAppId)
        if (tempDPApp != null) {
            // config
            val tempDPAppConfig = tempDPApp.dpAppConfig
            // listener
            val tempDPAppLifecycleListener = tempDPApp.dpAppLifecycleListener
            // URLChangeListener
            val tempURLChangeListener = tempDPApp.urlChangeListener
            // CustomEventListener
            val tempCustomEventListener = tempDPApp.customEventListener
            // Only the extra URL params are set on the new config builder. The three listener
            // fields receive the same objects the source holds.
            newDPApp = DPApp(newAppId)
            val newDPAppConfig = DPAppConfig.Builder().apply {
                setExtraUrlParams(tempDPAppConfig.extraUrlParams ?: emptyMap())
            }.build()
            newDPApp.dpAppConfig = newDPAppConfig
            newDPApp.dpAppLifecycleListener = tempDPAppLifecycleListener
            newDPApp.urlChangeListener = tempURLChangeListener
            newDPApp.customEventListener = tempCustomEventListener
            DPApps?.put(newAppId, newDPApp)
            return newDPApp
        }
        // With no source app, a new DPApp is registered under the new id, so a later getDPApp for
        // the same id returns this instance.
        return DPApp(newAppId).also { DPApps?.put(newAppId, it) }
    }

    /**
     * 获取一个DPApp
     *
     * @param appId 每个appId的DPApp是单例的，不会重复创建实例。
     */
    fun getDPApp(appId: String): DPApp {
        // A blank id is reported to the global error listener, but the DPApp is still cached and
        // returned, so the caller gets an instance either way.
        if (appId.isBlank()) {
            reportGlobalError("INVALID_APP_ID", "appId is empty")
        }
        if (DPApps == null) {
            DPApps = HashMap()
        }
        var dpApp = DPApps?.get(appId)
        if (dpApp != null) {
            return dpApp
        }
        dpApp = DPApp(appId)
        DPApps?.put(appId, dpApp)
        return dpApp
    }

    /**
     * 从本地获取所有的配置信息
     *
     * @param success json转map格式成功回调 [HashMap] <String, [JsWebConfigResultDetailEntity]>
     * @param error 失败的回调，[Exception]
     */
    fun getDPApps(
        success: ((MutableMap<String, JsWebConfigResultDetailEntity>) -> Unit)? = null,
        error: ((Exception) -> Unit)? = null
    ) {
        // Uses the same loader that updateConfig runs after it saves js_config.
        return JsWebConfigUtils.loadAllConfigs(success, error)
    }

    /**
     * 初始化配置
     */
    fun init(context: Application): DPSDK {
        // Assigned first so that isInitialized becomes true and getPreloadCoordinator can build a
        // coordinator from it.
        this.context = context
        AppVisibilityManager.init(context)

        // MMKV must be initialized before any defaultMMKV call, such as those in
        // saveVersionsAndPrefetch and updateConfig. Its files live under webSdk/mmkv in the app's
        // files directory.
        MMKV.initialize(context, "${context.filesDir.absolutePath}/webSdk/mmkv")
        // The device id getSystemInfo reports to pages.
        DeviceUtils.generateDeviceId("", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
        PreloadWebView.getInstance().registerLifecycleCallbacks(context)
        JsActivityStackManager.init(context)

        // Initialize SDK preload coordinator for SDK-level WebView preloading
        preloadCoordinator = SdkPreloadCoordinator(context)

        return this
    }

    /**
     * Becomes true once init has run; logout does not reset it.
     */
    val isInitialized: Boolean get() = this::context.isInitialized

    /**
     * Undoes setDPSdkConfig and the config request state. It removes listeners, releases the
     * preload coordinator, drops all cached DPApps and cancels any in-flight config call. The auth
     * code, channel, config, title style and listeners set through the setters are kept.
     */
    fun logout() {
        configForegroundListener?.let {
            AppVisibilityManager.listeners.remove(it)
        }
        configForegroundListener = null

        // Clear SDK preload state (including timeout tasks and network callbacks)
        preloadCoordinator?.release()
        preloadCoordinator = null

        // Clears every listener in the shared list, not only the one DPSDK added.
        AppVisibilityManager.listeners.clear()
        DPApps?.clear()
        DPApps = null
        // Cancel any in-flight config request
        synchronized(configRequestLock) {
            val call = currentCall
            if (call != null && !call.isCanceled()) {
                call.cancel()
            }
            currentCall = null
            currentConfigRequestId = null
            isConfigRequestInFlight = false
            pendingConfigSuccessCallbacks.clear()
            pendingConfigErrorCallbacks.clear()
        }
    }

    /**
     * 设置鉴权码
     *
     * @param authCode 鉴权码
     */
    fun setAuthCode(authCode: String?): DPSDK {
        mAuthCode = authCode
        return this
    }

    /**
     * 设置渠道参数
     *
     * @param channel 渠道参数
     */
    fun setChannel(channel: String?): DPSDK {
        mChannel = channel
        return this
    }

    /**
     * True from the caller that starts a request until consumeConfigRequestCallbacks or logout
     * resets it. While it is true, further updateConfig calls only add their callbacks.
     */
    private var isConfigRequestInFlight: Boolean = false
    /**
     * Only completions of this call may consume the pending callback lists; completions of any
     * other call are ignored.
     */
    private var currentCall: Call? = null
    private var currentConfigRequestId: String? = null
    private val configRequestLock = Any()
    /**
     * Produces ids cfg-1, cfg-2 and so on, which appear only in log lines.
     */
    private val configRequestIdGenerator = AtomicLong(0)
    private val pendingConfigSuccessCallbacks = mutableListOf<() -> Unit>()
    private val pendingConfigErrorCallbacks = mutableListOf<(code: String, msg: String?) -> Unit>()

    /**
     * Adds the callbacks and returns true only to the caller that flips the in-flight flag, and
     * that caller must then start the request. Example: if two callers arrive during one request,
     * both get callbacks but only the first gets true.
     */
    private fun registerConfigRequestCallbacks(
        onSuccess: (() -> Unit)?,
        onError: ((code: String, msg: String?) -> Unit)?
    ): Boolean {
        var shouldStartRequest = false
        synchronized(configRequestLock) {
            onSuccess?.let { pendingConfigSuccessCallbacks.add(it) }
            onError?.let { pendingConfigErrorCallbacks.add(it) }
            if (!isConfigRequestInFlight) {
                isConfigRequestInFlight = true
                shouldStartRequest = true
            }
        }
        return shouldStartRequest
    }

    private fun nextConfigRequestId(): String {
        val id = configRequestIdGenerator.incrementAndGet()
        return "cfg-$id"
    }

    /**
     * Returns the id only while call is still current. After completion or logout it gives
     * unknown.
     */
    private fun currentRequestId(call: Call?): String {
        synchronized(configRequestLock) {
            if (call != null && currentCall === call) {
                return currentConfigRequestId ?: "unknown"
            }
        }
        return "unknown"
    }

    /**
     * Hands all pending callbacks to the finishing call. It returns null if a different call is
     * current, or if call is null while a call is stored, so a late completion cannot take another
     * request's callbacks. On a match it resets the in-flight state and returns copies of both
     * lists plus the request id.
     */
    private fun consumeConfigRequestCallbacks(
        call: Call?
    ): Triple<List<() -> Unit>, List<(code: String, msg: String?) -> Unit>, String>? {
        synchronized(configRequestLock) {
            if (call != null && currentCall !== call) {
                return null
            }
            // A null call comes from the outer catch in updateConfig. It may finish only when no
            // call has been stored, for example when building the request threw first.
            if (call == null && currentCall != null) {
                return null
            }
            val requestId = currentConfigRequestId ?: "unknown"
            currentCall = null
            currentConfigRequestId = null
            isConfigRequestInFlight = false
            // Copies are taken inside the lock and invoked after it is released, so a callback
            // that calls updateConfig again starts a fresh request.
            val successSnapshot = pendingConfigSuccessCallbacks.toList()
            val errorSnapshot = pendingConfigErrorCallbacks.toList()
            pendingConfigSuccessCallbacks.clear()
            pendingConfigErrorCallbacks.clear()
            return Triple(successSnapshot, errorSnapshot, requestId)
        }
    }

    /**
     * Only the error callbacks run; the success callbacks of the same batch are discarded.
     */
    private fun finishConfigRequestWithError(call: Call?, code: String, msg: String?) {
        val snapshot = consumeConfigRequestCallbacks(call) ?: return
        val (_, errorSnapshot, _) = snapshot
        for (callback in errorSnapshot) {
            callback(code, msg)
        }
    }

    /**
     * Only the success callbacks run; the error callbacks of the same batch are discarded.
     */
    private fun finishConfigRequestSuccessfully(call: Call?) {
        val snapshot = consumeConfigRequestCallbacks(call) ?: return
        val (successSnapshot, _, _) = snapshot
        for (callback in successSnapshot) {
            callback()
        }
    }

    fun setGlobalErrorListener(listener: GlobalErrorListener) {
        mGlobalErrorListener = listener
    }

    /**
     * 设置标题字体与可选字号。
     *
     * @param typeface 必须则传内置字体，SDK 不会创建 Typeface。
     * @param titleTextSizeSp 标题字号（sp），可选。
     */
    fun setTitleStyle(typeface: Typeface, titleTextSizeSp: Float? = null): DPSDK {
        mTitleTypeface = typeface
        mTitleTextSizeSp = titleTextSizeSp
        return this
    }

    /**
     * 设置SDK配置信息
     *
     * @param dpSdkConfig 可设置环境变量测试、正式、端类型
     */
    fun setDPSdkConfig(dpSdkConfig: DPSDKConfig): DPSDK {
        // Reset preload state when config changes (environment, client id may have changed)
        getPreloadCoordinator().reset()

        // Stored before the listener fires, so the immediate update below builds its URL from the
        // new config.
        mDpSdkConfig = dpSdkConfig

        // Register foreground listener to trigger config update whenever the app comes to foreground
        configForegroundListener?.let {
            // Removing the previous listener keeps a single config listener registered, however
            // often the config is set.
            AppVisibilityManager.listeners.remove(it)
        }
        val foregroundListener = object : AppVisibilityManager.OnAppVisibilityChangedListener {
            override fun onVisibilityChanged(isForeground: Boolean) {
                if (isForeground) {
                    MiniLogUtils.outerLog("App moved to foreground, triggering config update")
                    updateConfigOnForeground()
                }
            }
        }
        configForegroundListener = foregroundListener
        AppVisibilityManager.listeners.add(foregroundListener)

        // Check if already in foreground
        if (AppVisibilityManager.visible) {
            foregroundListener.onVisibilityChanged(true)
        }
        return this
    }

    /**
     * 进入前台时更新配置。
     * onSuccess: trigger SDK preload with the updated local config.
     * onError: fall back to the existing local config, then trigger SDK preload.
     */
    private fun updateConfigOnForeground() {
        // Both outcomes end in a preload; on failure it uses whatever config was stored before. A
        // failure goes to both the global error listener and the init listener. If a request is
        // already in flight, these callbacks join it.
        MiniLogUtils.outerLog("Config update started: source=setDPSdkConfig.foreground")
        updateConfig(
            success = {
                MiniLogUtils.outerLog("Config update succeeded: source=setDPSdkConfig.foreground")
                triggerPreloadWithLocalConfig("remote_config_success")
                mInitConfigListener?.onSuccess()
            },
            error = { code, msg ->
                MiniLogUtils.outerLog("Config update failed: source=setDPSdkConfig.foreground, code=$code, msg=${msg.orEmpty()}")
                val exception = JsException(code, msg.orEmpty())
                mGlobalErrorListener?.onError(exception)
                mInitConfigListener?.onFailed(exception)
                triggerPreloadWithLocalConfig("remote_config_failed_fallback_local")
            }
        )
    }

    /**
     * Wraps the code and message in a JsException; nothing happens when no listener is set.
     */
    fun reportGlobalError(code: String, msg: String) {
        mGlobalErrorListener?.onError(JsException(code, msg))
    }

    fun getDPSdkConfig(): DPSDKConfig = mDpSdkConfig

    val dpSdkConfig: DPSDKConfig
        get() = mDpSdkConfig

    /**
     * Notified after each foreground-triggered config update, on success or failure. Direct
     * updateConfig calls do not notify it.
     */
    private var mInitConfigListener: InitConfigListener? = null

    fun setInitConfigListener(mInitConfigListener: InitConfigListener): DPSDK {
        this.mInitConfigListener = mInitConfigListener
        return this
    }

    interface InitConfigListener {
        fun onSuccess()

        fun onFailed(exception: JsException)
    }

    fun interface GlobalErrorListener {
        fun onError(exception: JsException)
    }

    /**
     * 主动发起预加载，传入需要在 WebView 管道内预热的业务 URL 列表。
     */
    fun setPreLoadUrl(activity: FragmentActivity, preLoadUrlList: List<String>?): DPSDK {
        getPreloadCoordinator().setPreLoadUrl(activity, preLoadUrlList ?: emptyList())
        return this
    }

    /**
     * One client shared by updateConfig and downLoadHtml.
     */
    private val okHttpClient = OkHttpClient.Builder().apply {
        // 超时参数以ms为单位
        val timeoutMs = HTTP_TIMEOUT_MS.toLong()
        connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
    }.build()

    /**
     * 更新本地SDK配置信息
     *
     * @param success 成功的回调
     * @param error 失败的回调，携带状态码、错误原因
     */
    fun updateConfig(
        success: (() -> Unit)? = null,
        error: ((code: String, msg: String?) -> Unit)? = null
    ) {
        try {
            val urlString = getRequestUrl()
            // A missing endpoint fails only this caller's error callback and leaves the shared
            // in-flight state untouched.
            if (urlString.isNullOrEmpty()) {
                error?.invoke("ENDPOINT_URL_NOT_SET", "requestUrl is null")
                return
            }

            val shouldStartRequest = registerConfigRequestCallbacks(success, error)
            // A caller arriving while a request runs registers its callbacks and waits for that
            // request's result.
            if (!shouldStartRequest) {
                return
            }

            val request = Request.Builder()
                .url(urlString)
                .build()
            val requestId = nextConfigRequestId()

            val call = okHttpClient.newCall(request)
            // currentCall is set before enqueue, so the callbacks on OkHttp's thread match it in
            // consumeConfigRequestCallbacks.
            synchronized(configRequestLock) {
                currentCall = call
                currentConfigRequestId = requestId
            }
            MiniLogUtils.outerLog("Config update started: requestId=$requestId")

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val failedRequestId = currentRequestId(call)
                    MiniLogUtils.outerLog("Config update failed: requestId=$failedRequestId, msg=${e.message}")
                    // A canceled call is reported as NETWORK_ERROR with the message request
                    // canceled. After logout the consume step finds no match, so nothing runs.
                    if (call.isCanceled()) {
                        finishConfigRequestWithError(call, "NETWORK_ERROR", "request canceled")
                        return
                    }
                    // Timeouts get their own REQUEST_TIMEOUT code, and every other IOException
                    // maps to NETWORK_ERROR.
                    if (e is SocketTimeoutException) {
                        finishConfigRequestWithError(call, "REQUEST_TIMEOUT", e.message)
                    } else {
                        finishConfigRequestWithError(call, "NETWORK_ERROR", e.message)
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // The code and request id are read before the body is consumed, so the log
                    // lines below can use them.
                    val responseCode = response.code
                    val responseRequestId = currentRequestId(call)
                    try {
                        response.use { resp ->
                            // 验证HTTP响应状态
                            if (!resp.isSuccessful) {
                                finishConfigRequestWithError(call, "SERVER_ERROR", "HTTP error: $responseCode")
                                MiniLogUtils.outerLog("Config update failed: requestId=$responseRequestId, httpSuccess=${resp.isSuccessful}, code=$responseCode")
                                return
                            }

                            val respData = resp.body?.string()
                            MiniLogUtils.outerLog("Config update succeeded: requestId=$responseRequestId")

                            // 验证响应数据
                            if (respData.isNullOrEmpty()) {
                                finishConfigRequestWithError(call, "SERVER_ERROR", "Empty response body")
                                return
                            }

                            val jsonEntity =
                                JsonUtil.fromJson(respData, JsWebConfigResultEntity::class.java)

                            if (jsonEntity != null) {
                                // Only state 1 with a non-empty result counts as success. Any
                                // other state, an empty result, an unparsable body or an empty
                                // body becomes an error. Example: state 0 gives SERVER_ERROR with
                                // the message Server error state: 0.
                                if ("1" == jsonEntity.state) {
                                    val result = jsonEntity.result
                                    if (!result.isNullOrEmpty()) {
                                        try {
                                            // The raw result string is cached under js_config. A
                                            // failing write is ignored and loading still goes
                                            // ahead.
                                            MMKV.defaultMMKV()?.encode("js_config", result)
                                        } catch (_: Exception) {
                                        }
                                        // 加载配置并保存版本、预加载URL
                                        JsWebConfigUtils.loadAllConfigs(
                                            { entityMap ->
                                                saveVersionsAndPrefetch(entityMap)
                                            }, null
                                        )
                                        // Success callbacks run after loadAllConfigs returns. The
                                        // template downloads started from its callback are
                                        // asynchronous and are not awaited.
                                        finishConfigRequestSuccessfully(call)
                                    } else {
                                        finishConfigRequestWithError(
                                            call,
                                            "SERVER_ERROR",
                                            "Server error result: ${jsonEntity.result}"
                                        )
                                    }
                                } else {
                                    finishConfigRequestWithError(
                                        call,
                                        "SERVER_ERROR",
                                        "Server error state: ${jsonEntity.state}"
                                    )
                                }
                            } else {
                                finishConfigRequestWithError(
                                    call,
                                    "RESPONSE_PARSE_FAILED",
                                    "Invalid response format"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions from reading, parsing or loadAllConfigs are all reported as
                        // RESPONSE_PARSE_FAILED. If a success callback throws, its batch is
                        // already consumed, so no error callback runs.
                        finishConfigRequestWithError(
                            call,
                            "RESPONSE_PARSE_FAILED",
                            "Processing error: ${e.message ?: "unknown"}"
                        )
                        MiniLogUtils.outerLog("Config update exception: ${e.message}")
                    }
                }
            })
        } catch (e: Exception) {
            MiniLogUtils.outerLog("Config update exception: ${e.message}")
            // Passing null lets this finish only when no call was stored, such as when building
            // the request throws before currentCall is set.
            finishConfigRequestWithError(null, "NETWORK_ERROR", e.message)
        }
    }
}
