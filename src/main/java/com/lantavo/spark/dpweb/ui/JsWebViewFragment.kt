/*
 * Hosts one mini-app page in a WebView taken from PreloadWebView, and reports its lifecycle both
 * to the native dpApp listener and to the page through the bridge handler "onAppMessageHandler".
 * onCreate resolves appId and dpApp and registers back handling, and onViewCreated later relies on
 * both to build the header, wire the WebView clients and start the first load. Header and bar
 * styling reads the shared config, showHeader and extendToStatusBar fields, which
 * updatePageSetting can rewrite later. Environment checks run at view creation and on every later
 * resume, and any finding raises at most one blocking dialog. onDestroyView sends onClose to the
 * page before the WebView is torn down and nulled.
 */
package com.lantavo.spark.dpweb.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.search.ui.TouchInterceptListener
import app.webview.WebFragmentCallbacks
import app.webview.WebFragmentDialogDismissListener
import app.webview.WebFragmentDialogShowListener
import com.lantavo.spark.dpweb.BridgeWebViewClient
import com.lantavo.spark.dpweb.R
import com.lantavo.spark.dpweb.entity.JsException
import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity
import com.lantavo.spark.dpweb.entity.JsSendEventEntity
import com.lantavo.spark.dpweb.security.SecurityErrorMapper
import com.lantavo.spark.dpweb.security.SecurityProtector
import com.lantavo.spark.dpweb.utils.AntiDebugHookUtils
import com.lantavo.spark.dpweb.utils.ColorUtils
import com.lantavo.spark.dpweb.utils.JsActivityStackManager
import com.lantavo.spark.dpweb.utils.JsMmkvUtils
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils
import com.lantavo.spark.dpweb.utils.JsonUtil
import com.lantavo.spark.dpweb.utils.KeyboardUtils
import com.lantavo.spark.dpweb.utils.MiniLogUtils
import com.lantavo.spark.dpweb.utils.NotchUtils
import com.lantavo.spark.dpweb.utils.ViewUtils
import com.lantavo.spark.dpweb.utils.UrlAndLanguageUtils.isRtlLanguage
import com.lantavo.spark.dpweb.utils.lastPathSegment
import com.lantavo.spark.dpweb.utils.toSimplifiedUrl
import com.lantavo.spark.dpweb.utils.toUrlOrNull
import com.lantavo.spark.dpweb.utils.webview.MyWebChromeClient
import com.lantavo.spark.dpweb.utils.webview.WebViewSchemeHelper
import com.lantavo.spark.dpweb.web.DPSDK
import com.lantavo.spark.dpweb.web.dpapp.DPApp
import com.lantavo.spark.dpweb.web.utils.MiniWebViewHost
import com.lantavo.spark.dpweb.web.utils.MiniWebViewJsHelper
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject

/**
 * Implements View.OnClickListener for the back and close buttons, and MiniWebViewHost so the
 * bridge helper can call jsbReady, updatePageSetting and popWebViewBack and read
 * currentJsHandlerConfigEntity. Build instances through instance() so that the arguments always
 * carry url, appId and a config.
 */
class JsWebViewFragment : Fragment(), View.OnClickListener, MiniWebViewHost {

    /**
     * Assigned in onViewCreated and set to null in onDestroyView's finally block, so calls made
     * through ?. after teardown do nothing.
     */
    var webView: LollipopFixedWebView? = null
    var progressBar: android.widget.ProgressBar? = null
    /**
     * Read from the "url" argument; the language parameter is appended only when appId is
     * non-null.
     */
    var url: String? = null
    var titleView: TextView? = null
    /**
     * A fixed title from the arguments; while it is non-null, setHeaderTitle ignores every page
     * title. It is read only when the header is not hidden at creation.
     */
    private var title: String? = null
    var appId: String? = null
    @JvmField var dpApp: DPApp? = null
    /**
     * Holds a color resource id rather than a color int, so it goes to the resource-based
     * ImmersionBar setters and to ColorUtils.formatColor together with a context.
     */
    var themeColor = R.color.js_web_theme_color
    var jsHelper: MiniWebViewJsHelper? = null
    /**
     * "1" makes the status bar transparent and passes the notch height to the page as its top
     * safe-area inset; any other value uses inset 0.
     */
    var extendToStatusBar: String? = null
    var config: JsHandlerConfigEntity? = null
    @JvmField var contentContainer: LinearLayout? = null

    private var keyboardUtils: KeyboardUtils? = null
    /**
     * Lets onResume skip the environment re-check on the first resume, since onViewCreated already
     * runs the full check.
     */
    private var firstResume = true

    // ===== 安全弹窗 =====
    @JvmField var securityAlertShown = false
    /**
     * Dismissed and cleared in onDestroyView together with securityAlertShown, so a new view can
     * show the dialog again.
     */
    @JvmField var securityDialog: AlertDialog? = null

    // ===== 上报 =====
    @JvmField var reportPageName = ""
    /**
     * Set once onLaunch has been sent, either in onViewCreated for hosts that isHostAllowed
     * rejects or in jsbReady. For allowed hosts, onResume events are held back until it is set.
     */
    private var launched = false
    // ===== 性能优化统计 =====
    private var loadStartTimeMs = 0L
    /**
     * Either "url" or "template". It is only used in stage logs, next to loadStartTimeMs, which
     * stays 0 until a load starts and makes the cost log read "unknown".
     */
    private var loadMode: String = "url"

    /**
     * Current header visibility: it comes from hideHead, updatePageSetting may change it, and
     * onReceivedError forces it to true.
     */
    private var showHeader = true
    /**
     * False from onPageStarted until onPageFinished. updatePageSetting skips applyHeaderStyle
     * while it is false, and onPageFinished then reapplies the style from the stored config.
     */
    private var pageReady = true

    // ---- 三阶段创建/销毁 ----

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a host activity nothing is set up, webView included, so every later webView use
        // sees null.
        val activity = activity ?: return

        // ---- 启动时环境检测 ----
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            runCatching {
                val ctx = requireContext().applicationContext
                var isAllOk = false
                if (!SecurityProtector.verified) {
                    // 基础环境、调试注入、签名与资源摘要依次校验
                    if (SecurityProtector.isEnvironmentClean()) {
                        if (!AntiDebugHookUtils.isDebugHookDetected()
                            && SecurityProtector.verifySignature(ctx)
                            && SecurityProtector.verifyResourceDigests(ctx)
                        ) {
                            isAllOk = true
                        }
                    }
                    SecurityProtector.verified = !isAllOk
                }

                if (!isAllOk) {
                    // The mapper supplies the step name, error code and message, which are both
                    // reported to the listeners and shown; showSecurityDialog ignores repeat calls
                    // while an alert is already shown.
                    val (step, code, msg) = SecurityErrorMapper.runSecurityChecks(ctx)
                    reportSecurityError(step, code, msg)
                    showSecurityDialog(step, code, msg)
                }
            }
        }

        // A theme color from the dpApp config takes precedence over the default resource.
        themeColor =
            dpApp?.dpAppConfig?.themeColor ?: R.color.js_web_theme_color
        // Gives the bars a first styling before the config is read; applyHeaderStyle builds and
        // initialises the bars again below.
        ImmersionBar.with(this).apply {
            autoDarkModeEnable(true)
            keyboardEnable(true)
            statusBarColor(themeColor)
            navigationBarColor(themeColor)
        }.init()

        val headView = view.findViewById<View>(R.id.toolbar)
        val backView = view.findViewById<AppCompatImageView>(R.id.back)

        // For right-to-left languages the toolbar is laid out in RTL order and the back arrow is
        // mirrored with scaleX -1 instead of a second drawable.
        if (isRtlLanguage(DPSDK.dpSdkConfig.language)) {
            headView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            backView?.scaleX = -1F
        } else {
            headView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
            backView?.scaleX = 1F
        }
        titleView = view.findViewById(R.id.titleTv)
        // The DPSDK typeface and size are used only when dpApp or its own value is null, because
        // let with an assignment or setTextSize yields Unit, which is non-null and skips the
        // elvis. runCatching guards the styling calls.
        runCatching {
            dpApp?.titleTypeface?.let { titleView?.typeface = it }
                ?: DPSDK.titleTypeface?.let { titleView?.typeface = it }
            dpApp?.titleTextSizeSp?.toFloat()?.let { titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
                ?: DPSDK.titleTextSizeSp?.toFloat()?.let { titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
        }
        view.findViewById<View>(R.id.back)?.setOnClickListener(this)
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener(this)

        // instance() always stores a config, an empty entity by default, so this is null only for
        // arguments built elsewhere.
        config = arguments?.getParcelable<JsHandlerConfigEntity>("bundle_key_config")
        config?.let { config ->
            extendToStatusBar = config.extendToStatusBar
            // hideHead "1" hides the whole header. Otherwise the back icon shows unless
            // showBackIcon is "0", and the close icon shows only when showCloseIcon or
            // showCloseMiniAppIcon is "1".
            if (config.hideHead == "1") {
                showHeader = false
                applyHeaderStyle(false)
            } else {
                showHeader = true
                applyHeaderStyle(true)
                this.view?.findViewById<View>(R.id.back)?.visibility =
                    if ("0" == config.showBackIcon) View.GONE else View.VISIBLE
                this.view?.findViewById<View>(R.id.iv_close)?.visibility =
                    if ("1" == config.showCloseIcon || "1" == config.showCloseMiniAppIcon) View.VISIBLE else View.GONE
                // The fixed title is read only on this branch, so a page that starts with a hidden
                // header keeps title null and shows page titles if its header is shown later.
                title = arguments?.getString("title")
                setHeaderTitle(title)
            }
        }

        contentContainer = view.findViewById(R.id.content_container)
        progressBar = view.findViewById(R.id.progress_bar)
        // The preloaded WebView may still be attached to an old parent, so it is detached before
        // addView below, which throws for a child that already has a parent. Database storage is
        // off, DOM storage is on.
        webView = PreloadWebView.obtainWebView(requireActivity()).also { wv ->
            ViewUtils.removeFromParent(wv)
            wv.overScrollMode = View.OVER_SCROLL_NEVER
            val ws: WebSettings = wv.settings
            ws.useWideViewPort = true
            ws.loadWithOverviewMode = true
            ws.domStorageEnabled = true
            ws.databaseEnabled = false
            ws.cacheMode = WebSettings.LOAD_DEFAULT
            wv.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        // 追加 UA 标识（预加载的 WebView 可能已追加过）
        val userAgentString = webView?.settings?.userAgentString ?: ""
        // A reused WebView may already carry the marker, and this check keeps it from being
        // appended twice.
        if (!userAgentString.contains("Spark/")) {
            webView?.settings?.userAgentString = "$userAgentString Spark/1.0.0"
        }
        if (webView != null) {
            url = arguments?.getString("url")
            val currentAppId = appId
            // The language parameter and the bridge helper depend on appId. The helper is created
            // once, and without an appId no load starts at all, because loading happens inside
            // appId?.let below.
            if (currentAppId != null) {
                url = JsWebViewSharedLogic.appendLanguageParam(url, DPSDK.dpSdkConfig.language)
                val wv = webView!!
                if (jsHelper == null && this.activity != null) {
                    jsHelper = MiniWebViewJsHelper(requireActivity(), this, wv, currentAppId)
                }
            }
        }
        webView?.setBlankMonitorCallback(WebFragmentCallbacks(this))
        // Uses webView!!; this is reached only after PreloadWebView supplied an instance above.
        webView?.webViewClient = object : BridgeWebViewClient(webView!!) {

            // When handleScheme consumes the URL as a special scheme, the page setup is skipped.
            // Otherwise the blank monitor starts, the mini-app id and safe-area inset are
            // injected, and the header waits for onPageFinished.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                JsWebViewSharedLogic.stageLog("onPageStarted($loadMode), url=$url")
                val hostActivity = this@JsWebViewFragment.activity
                if (hostActivity != null && !WebViewSchemeHelper.handleScheme(hostActivity, url)) {
                    webView?.startBlankMonitor()
                    // injectJS
                    val miniAppIdScript =
                        "window.__dp_miniApp_id = " + JSONObject.quote(JsWebViewSharedLogic.sanitizeFileName(appId)) + ";"
                    webView?.evaluateJavascript(miniAppIdScript, null)
                    applySafeAreaInset()
                    pageReady = false
                }
            }

            // Restyles the header with the current showHeader and config, then sets the page
            // title, which a fixed title overrides. Example: start 1000, finish 1850 gives
            // loadCost "850ms".
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                pageReady = true
                applyHeaderStyle(showHeader)
                setHeaderTitle(view.title)
                val now = System.currentTimeMillis()
                val cost = if (loadStartTimeMs > 0) "${now - loadStartTimeMs}ms" else "unknown"
                JsWebViewSharedLogic.stageLog("onPageFinished($loadMode), loadCost=$cost, url=$url")

                try {
                    // 使用 injectStyle 执行注入
                    val injectStyle = JsWebViewSharedLogic.buildInjectStyleScript(appId, this@JsWebViewFragment.url)
                    injectStyle?.let { webView?.evaluateJavascript(it, null) }
                } catch (e: Exception) {
                }
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // On an error the page's onError handler, the global listener and the dpApp
                // listener each get the same code and description. The blank monitor is stopped,
                // and the header is forced visible so the back and close icons show even when
                // hideHead was "1".
                val activity = this@JsWebViewFragment.activity ?: return
                MiniLogUtils.outerLog("WebView received error: errorCode=$errorCode, failingUrl=$failingUrl")
                val params = JSONObject().apply {
                    put("errorCode", errorCode)
                    put("errorMsg", description)
                }
                sendEventToJs(
                    JsSendEventEntity(
                        "onError",
                        appId.orEmpty(),
                        params.toString()
                    )
                )
                DPSDK.globalErrorListener?.onError(
                    JsException(errorCode.toString(), description.orEmpty())
                )
                dpApp?.dpAppLifecycleListener?.onError(
                    activity,
                    dpApp,
                    JsException(errorCode.toString(), description.orEmpty()),
                    reportPageName
                )
                webView?.blankMonitorRunnable?.let { webView?.removeCallbacks(it) }
                showHeader = true
                applyHeaderStyle(true)
                // Shows an empty title unless a fixed title is set.
                setHeaderTitle("")
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError) {
                // Cancelling aborts any load whose certificate fails, without asking the user.
                handler?.cancel()
            }

            // The URL change listener is notified first, even for special-scheme URLs and even
            // when the URL cannot be simplified, in which case nothing is sent. Returning true for
            // a handled scheme stops the WebView from loading it; other URLs go to the bridge
            // client.
            override fun shouldOverrideUrlLoading(view: WebView, requestedUrl: String?): Boolean {
                // URL 变更监听
                runCatching {
                    (requestedUrl ?: "").toSimplifiedUrl()?.toUrlOrNull()?.let { url ->
                        dpApp?.urlChangeListener?.invoke(requireActivity(), url)
                    }
                }
                // 处理特殊协议跳转
                val hostActivity = this@JsWebViewFragment.activity
                if (hostActivity != null && WebViewSchemeHelper.handleScheme(hostActivity, requestedUrl)) return true
                return super.shouldOverrideUrlLoading(view, requestedUrl)
            }

        }
        webView?.webChromeClient = object : MyWebChromeClient(requireActivity()) {

            // The bar is hidden at 100 and shows the percentage for any other value.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    progressBar?.visibility = View.VISIBLE
                    progressBar?.progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView, userTitle: String?) {
                super.onReceivedTitle(view, userTitle)
                // The chrome title passes through setHeaderTitle, so a fixed title still wins.
                setHeaderTitle(userTitle)
            }
        }
        // Added as the first child of contentContainer.
        contentContainer?.addView(webView, 0)
        webView?.setOnTouchListener(TouchInterceptListener(2))
        appId?.let { appId ->
            val url = url ?: ""
            runCatching {
                // Uses the reportPageName argument when it is non-empty; otherwise it falls back
                // to the last path segment of url.
                reportPageName = arguments?.getString("reportPageName")
                    ?.takeIf { it.isNotEmpty() } ?: url.lastPathSegment().toString()
                // For hosts that isHostAllowed rejects, onLaunch is sent right away. For allowed
                // hosts it waits for jsbReady.
                if (!JsWebConfigUtils.isHostAllowed(this.appId.orEmpty(), url)) {
                    launched = true
                    dpApp?.dpAppLifecycleListener?.onLaunch(requireActivity(), dpApp, reportPageName)
                    sendEventToJs(JsSendEventEntity("onLaunch", this.appId.orEmpty()))
                }
            }

            //预取模版分支，执行loadData加载
            val prefetchUrls = JsWebConfigUtils.getConfig(appId)?.prefetchUrls
            // With no prefetch list for this appId, the page is loaded from the network.
            if (prefetchUrls.isNullOrEmpty()) {
                loadStartTimeMs = System.currentTimeMillis()
                loadMode = "url"
                JsWebViewSharedLogic.stageLog("webView loadUrl start, targetUrl=$url")
                webView?.loadUrl(url)
            } else {
                val matchedPrefetchUrl = prefetchUrls.firstOrNull { url.startsWith(it) }
                if (matchedPrefetchUrl != null) {
                    val key = matchedPrefetchUrl.trim()
                    val configVersion = JsMmkvUtils.getMmkvValue("config_version_" + appId) ?: ""
                    val data: String? = JsMmkvUtils.getValue(appId, key, configVersion)
                    // A missing or empty cached template falls back to a normal loadUrl.
                    if (data.isNullOrEmpty()) {
                        loadStartTimeMs = System.currentTimeMillis()
                        loadMode = "url"
                        JsWebViewSharedLogic.stageLog("webView loadUrl start(fallback), targetUrl=$url")
                        webView?.loadUrl(url)
                    } else {
                        loadStartTimeMs = System.currentTimeMillis()
                        loadMode = "template"
                        JsWebViewSharedLogic.stageLog("webView loadDataWithBaseURL start, targetUrl=$url")
                        // Uses url as the base URL, so relative links and the page origin resolve
                        // against url even though the HTML comes from the cache. The history URL
                        // is null.
                        webView?.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null)
                    }
                } else {
                    loadStartTimeMs = System.currentTimeMillis()
                    loadMode = "url"
                    JsWebViewSharedLogic.stageLog("webView loadUrl start(unmatched prefetch), targetUrl=$url")
                    webView?.loadUrl(url)
                }
            }

            // URL 变化监听：使用简化URL进行通知
            url.toSimplifiedUrl()?.toUrlOrNull()?.let { hostPathUrl ->
                dpApp?.urlChangeListener?.invoke(requireActivity(), hostPathUrl)
            }
        }

        // The listener registered here is removed by hand in onDestroyView.
        if (keyboardUtils == null) keyboardUtils = KeyboardUtils()
        keyboardUtils?.register(activity, WebFragmentCallbacks(this))
    }

    // ---- 生命周期 ----

    override fun onResume() {
        super.onResume()
        // 向 WebView 模拟一次触摸事件
        try {
            // Sends a synthetic down, move and up at the left edge and mid-height, with a one
            // pixel move and shared timestamps. Events from MotionEvent.obtain are recycled after
            // dispatch.
            webView?.let { wv ->
                val downTime = SystemClock.uptimeMillis()
                val eventTime = SystemClock.uptimeMillis()
                val x = 0f
                val y = wv.height / 2f
                val metaState = 0

                val downEvent = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_DOWN,
                    x,
                    y,
                    metaState
                )
                wv.dispatchTouchEvent(downEvent)

                val moveEvent = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_MOVE,
                    x,
                    y + 1,
                    metaState
                )
                wv.dispatchTouchEvent(moveEvent)

                val upEvent = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_UP,
                    x,
                    y + 1,
                    metaState
                )
                wv.dispatchTouchEvent(upEvent)

                downEvent.recycle()
                moveEvent.recycle()
                upEvent.recycle()
            }
        } catch (ignored: Exception) {
            // 防止模拟事件失败导致崩溃
        }
        // For hosts that isHostAllowed rejects, onResume always goes out. For allowed hosts it
        // goes out only after launched, since jsbReady sends its own first onResume.
        if (!JsWebConfigUtils.isHostAllowed(appId.orEmpty(), url.orEmpty())) {
            if (activity != null) {
                dpApp?.dpAppLifecycleListener?.onResume(activity!!, dpApp, reportPageName)
                sendEventToJs(JsSendEventEntity("onResume", this.appId.orEmpty()))
            }
        } else {
            if (launched) {
                if (activity != null) {
                    dpApp?.dpAppLifecycleListener?.onResume(activity!!, dpApp, reportPageName)
                    sendEventToJs(JsSendEventEntity("onResume", this.appId.orEmpty()))
                }
            }
        }

        // On later resumes the environment check runs first and returns after a finding; the debug
        // and hook check runs only if the environment is clean. Either finding is reported and
        // raises the single dialog.
        if (!firstResume) {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                runCatching {
                    requireContext().applicationContext
                    val envOk = SecurityProtector.isEnvironmentClean()
                    if (!envOk) {
                        val (code, msg) = SecurityErrorMapper.detectDebugOrHook()
                        reportSecurityError("preventHookAndDebug", code, msg)
                        showSecurityDialog("preventHookAndDebug", code, msg)
                        return@runCatching
                    }
                    if (AntiDebugHookUtils.isDebugHookDetected()) {
                        val (code, msg) = SecurityErrorMapper.detectProcessInjection()
                        reportSecurityError("preventProcessInjection", code, msg)
                        showSecurityDialog("preventProcessInjection", code, msg)
                    }
                }
            }
        }
        // Cleared after the first resume, so the re-check runs on every later resume.
        firstResume = false
    }

    override fun onPause() {
        // Unlike onResume, onPause goes out whenever an activity is attached, whatever the host or
        // launched state.
        super.onPause()
        if (activity != null) {
            dpApp?.dpAppLifecycleListener?.onPause(activity!!, dpApp, reportPageName)
            sendEventToJs(JsSendEventEntity("onPause", appId.orEmpty()))
        }
    }

    override fun onDestroyView() {
        // Runs only with an attached activity; without one, only super runs. The order is: dismiss
        // the dialog, send onClose while the bridge still exists, then tear the WebView down.
        activity?.let { activity ->
            securityDialog?.dismiss()
            securityDialog = null
            securityAlertShown = false
            // The page hears onClose while its WebView is still there.
            sendEventToJs(JsSendEventEntity("onClose", appId.orEmpty()))
            try {
                val wv = webView
                wv?.let {
                    // Removes the pending blank-monitor check first, so it cannot fire on a
                    // destroyed view.
                    it.blankMonitorRunnable?.let { runnable -> it.removeCallbacks(runnable) }
                    // Each teardown step that may throw is wrapped, so a failing step does not
                    // stop the steps after it.
                    runCatching { it.loadUrl("about:blank") }
                    // 停止未完成的加载，避免页面销毁后继续回调 WebViewClient
                    runCatching { it.stopLoading() }
                    it.setWebChromeClient(null)
                    it.setOnTouchListener(null)
                    it.removeAllViews()
                    (it.parent as? ViewGroup)?.removeView(it)
                    runCatching { it.destroy() }
                }
            } catch (ignored: Exception) {
            } finally {
                // Runs even if teardown throws, so later calls through webView and jsHelper find
                // null and do nothing.
                jsHelper = null
                webView = null
            }
            keyboardUtils?.run {
                // Removes the same global layout listener that KeyboardUtils.register attached,
                // then drops its references.
                activity.findViewById<View>(android.R.id.content)?.viewTreeObserver
                    ?.removeOnGlobalLayoutListener(globalLayoutListener)
                keyboardListener = null
                globalLayoutListener = null
            }
            // The native listener gets onClose last, after the WebView is gone.
            dpApp?.dpAppLifecycleListener?.onClose(activity, dpApp, reportPageName)
        }
        super.onDestroyView()
    }

    // ---- 核心实现 ----

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.js_fragment_webview, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getLong("openStartTimeMs", 0L)
        // The callback uses the fragment as its lifecycle owner, so it is active only while the
        // fragment is started.
        activity?.let { activity ->
            activity.onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // If interceptBack does not consume the press, the WebView history is used
                        // when possible. Otherwise the callback disables itself for the call, so
                        // activity.onBackPressed reaches the next handler or the activity default
                        // and not this callback again.
                        if (!interceptBack(0)) {
                            if (config?.disableHistoryBack == "1" || webView?.canGoBack() != true) {
                                isEnabled = false
                                activity.onBackPressed()
                                isEnabled = true
                            } else {
                                webView?.goBack()
                            }
                        }
                    }
                }
            )
            // appId and dpApp are set only when an activity is attached here, and onViewCreated
            // relies on both.
            appId = JsWebViewSharedLogic.sanitizeFileName(arguments?.getString("appId"))
            dpApp = appId?.run { DPSDK.getDPApp(this) }
        }
    }

    // ---- 工具方法 ----

    private fun applySafeAreaInset() {
        runCatching {
            val context = activity ?: return
            // Converts the notch height from px to dp for CSS. For example, 96 px at density 3.0
            // gives 32.0, sent as "32.0px"; without extendToStatusBar the value is "0.0px".
            val notchPx = if ("1" == extendToStatusBar)
                NotchUtils.getNotchHeight(context).toFloat() / context.resources.displayMetrics.density
            else
                0F
            // Sets the CSS variable on :root when it exists and mirrors the insets in
            // window.dpSafeAreaInsets; right, bottom and left are always 0px. The trailing void(0)
            // keeps the javascript: URL from replacing the page.
            webView?.loadUrl(
                "javascript:document.querySelector(':root')&&document.querySelector(':root').style.setProperty('--custom-safe-area-inset-top', '${notchPx}px');" +
                    "window.dpSafeAreaInsets={top:'${notchPx}px',right:'0px',bottom:'0px',left:'0px'};void(0);"
            )
        }
    }

    private fun sendEventToJs(eventEntity: JsSendEventEntity) {
        // Sends the JSON-serialized event through the bridge handler without a response callback;
        // it does nothing once webView is null.
        webView?.callHandler(
            "onAppMessageHandler",
            JsonUtil.toJsonString(eventEntity),
            null
        )
    }

    private fun setHeaderTitle(userTitle: String?) {
        // The fixed title always wins; otherwise the given title is shown, even when it is null or
        // empty.
        if (title != null) titleView?.text = title else titleView?.text = userTitle
    }

    private fun reportSecurityError(step: String, code: String, errorMsg: String) {
        // Always logs, but the listeners are told only while an activity is attached.
        MiniLogUtils.outerLog("Security error: step=$step, code=$code, msg=$errorMsg")
        activity?.let {
            DPSDK.globalErrorListener?.onError(JsException(code, errorMsg))
            dpApp?.dpAppLifecycleListener?.onError(it, dpApp, JsException(code, errorMsg), reportPageName)
        }
    }



    /**
     * Three bar modes: extendToStatusBar "1" makes the status bar transparent. Otherwise, based on
     * the showHeader field rather than the parameter, both other modes use the theme bar color and
     * dark status font, and fitsSystemWindows is added only when the header is hidden. The
     * parameter sets only the native header's visibility.
     */
    @SuppressLint("CutPasteId", "ResourceType")
    private fun applyHeaderStyle(showHeader: Boolean, entity: JsHandlerConfigEntity? = null) {
        val headerBar = ImmersionBar.with(this).apply {
            autoDarkModeEnable(true)
            keyboardEnable(true)
            if ("1" == extendToStatusBar) {
                statusBarColorInt(Color.TRANSPARENT)
                navigationBarColor(themeColor)
            } else if (this@JsWebViewFragment.showHeader) {
                barColor(themeColor)
                statusBarDarkFont(true, 0.2f)
            } else {
                barColor(themeColor)
                statusBarDarkFont(true, 0.2f)
                fitsSystemWindows(true)
            }
        }

        val nativeHeaderLayout = view?.findViewById<View>(R.id.toolbar)
        val backButton = view?.findViewById<AppCompatImageView>(R.id.back)
        val closeButton = view?.findViewById<AppCompatImageView>(R.id.iv_close)
        val titleTextView = view?.findViewById<TextView>(R.id.titleTv)
        nativeHeaderLayout?.visibility = if (showHeader) View.VISIBLE else View.GONE
        // An explicit entity, as passed by updatePageSetting, overrides the stored config.
        val safeEntity = entity ?: config
        if (safeEntity != null) {
            if (!safeEntity.headerTextColor.isNullOrEmpty()) {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse;
                // each color is caught on its own, so one bad value skips only that color.
                try {
                    val colorInt =
                        safeEntity.headerTextColor?.let { Color.parseColor(it) }
                    colorInt?.let {
                        titleTextView?.setTextColor(it)
                        backButton?.setColorFilter(it)
                        closeButton?.setColorFilter(it)
                    }
                } catch (e: Exception) {
                }
            }
            if (!safeEntity.headerBgColor.isNullOrEmpty()) {
                try {
                    val colorInt = safeEntity.headerBgColor?.let { Color.parseColor(it) }
                    colorInt?.let { nativeHeaderLayout?.setBackgroundColor(it) }
                } catch (e: Exception) {
                }
            }
            val immersionBar = ImmersionBar.with(this)
            immersionBar.autoDarkModeEnable(true)
            if (!safeEntity.statusBarBgColor.isNullOrEmpty()) {
                try {
                    val colorInt = safeEntity.statusBarBgColor?.let { Color.parseColor(it) }
                    colorInt?.let { immersionBar.statusBarColorInt(it) }
                } catch (e: Exception) {
                }
            }
            if (!safeEntity.statusBarTextColor.isNullOrEmpty()) {
                safeEntity.statusBarTextColor?.let {
                    // Dark status-bar text is chosen only for an exact "#000000", in any case;
                    // "#000" or any other value gives light text.
                    immersionBar.statusBarDarkFont(
                        it.equals("#000000", ignoreCase = true), 0.2f
                    )
                }
            }
            if (!safeEntity.bottomNavBarBgColor.isNullOrEmpty()) {
                try {
                    val colorInt = safeEntity.bottomNavBarBgColor?.let { Color.parseColor(it) }
                    colorInt?.let { immersionBar.navigationBarColorInt(it) }
                } catch (e: Exception) {
                }
            }

            if (!safeEntity.bottomNavBarTextColor.isNullOrEmpty()) {
                safeEntity.bottomNavBarTextColor?.let {
                    immersionBar.navigationBarDarkIcon(
                        it.equals("#000000", ignoreCase = true)
                    )
                }
            }
            // Transparency for extendToStatusBar is reapplied last, so it overrides
            // statusBarBgColor.
            if ("1" == extendToStatusBar) {
                immersionBar.statusBarColorInt(Color.TRANSPARENT)
            }
        }
        // The bar settings take effect only through this init call at the end.
        headerBar.init()
    }

    // ---- 返回拦截 ----

    private fun interceptBack(clickType: Int, delta: String? = null): Boolean {
        // Returns true to consume the back action. Every back action is swallowed while the
        // security alert is shown.
        if (securityAlertShown) return true
        // clickType 0 comes from the system back callback and 1 from popWebViewBack, so
        // disableBackGesture blocks only system back.
        if (clickType == 0 && config?.disableBackGesture == "1") return true
        activity?.let { currentActivity ->
            url?.toUrlOrNull()?.let { url ->
                if (config?.disableHistoryBack != "1" && webView?.canGoBack() == true) {
                    return false
                } else {
                    dpApp?.navigationBackInterceptListener?.let {
                    return it.onBackIntercept(currentActivity, url, clickType, delta)
                    }
                }
            }
        }
        return false
    }

    // ---- 安全弹窗 ----

    private fun showSecurityDialog(step: String, code: String, errorMsg: String) {
        // Shows only one dialog at a time. It cannot be cancelled, and the Exit button has no
        // click listener, so pressing it only dismisses the dialog, which leaves the rest to the
        // dismiss listener.
        if (securityAlertShown) return
        val activity = activity ?: return
        securityAlertShown = true

        securityDialog = AlertDialog.Builder(activity).apply {
            setTitle("Security Alert")
            setMessage("Abnormal environment detected. To protect your account and transactions, operations on this page are restricted.\nPlease exit and check your device environment or contact support.")
            setCancelable(false)
            setPositiveButton("Exit", null)
        }.create()

        securityDialog?.setOnShowListener(
            WebFragmentDialogShowListener(this, activity, step, code, errorMsg)
        )
        securityDialog?.setOnDismissListener(
            WebFragmentDialogDismissListener(this, activity, step, code, errorMsg)
        )
        securityDialog?.show()
    }

    // ---- MiniWebViewHost ----

    override fun jsbReady() {
        // Called when the bridge is ready. It sends onLaunch and then onResume to both the
        // listener and the page, and sets launched so later onResume calls reach allowed hosts
        // too.
        activity?.let {
            dpApp?.dpAppLifecycleListener?.onLaunch(it, dpApp, reportPageName)
            sendEventToJs(JsSendEventEntity("onLaunch", appId.orEmpty()))
            dpApp?.dpAppLifecycleListener?.onResume(it, dpApp, reportPageName)
            sendEventToJs(JsSendEventEntity("onResume", appId.orEmpty()))
            launched = true
        }
    }

    override fun updatePageSetting(config: JsHandlerConfigEntity) {
        val old = this.config
        // Old values are kept unless the new config has a non-null, non-empty value. For example,
        // old {hideHead "1", headerBgColor "#fff"} and new {hideHead "0", headerBgColor ""} merge
        // to hideHead "0" and headerBgColor "#fff". If the merge cannot be parsed, the new config
        // is used alone.
        val mergedConfig = if (old != null) {
            val oldMap = JsonUtil.toMap(old)
            val newMap = JsonUtil.toMap(config)
            val result = mutableMapOf<String, Any?>()
            oldMap?.forEach { (k, v) -> result[k as String] = v }
            newMap?.forEach { (k, v) -> if (v != null && (v !is String || v.isNotEmpty())) result[k as String] = v }
            JsonUtil.parseHandlerConfig(result) ?: config
        } else {
            config
        }
        this.config = mergedConfig
        extendToStatusBar = mergedConfig.extendToStatusBar
        showHeader = "1" != mergedConfig.hideHead
        setHeaderTitle(webView?.title)
        // While a page is loading, styling waits for onPageFinished, which restyles from the
        // merged config now stored in this.config.
        if (pageReady) applyHeaderStyle(showHeader, mergedConfig)
        if (showHeader) {
            view?.findViewById<View>(R.id.back)?.visibility =
                if ("0" == mergedConfig.showBackIcon) View.GONE else View.VISIBLE
            view?.findViewById<View>(R.id.iv_close)?.visibility =
                if ("1" == mergedConfig.showCloseIcon || "1" == mergedConfig.showCloseMiniAppIcon) View.VISIBLE else View.GONE
        }
        // The inset is re-sent because extendToStatusBar may have changed.
        applySafeAreaInset()
    }

    /**
     * Fills empty fields of the stored config in place with the current effective values, so later
     * readers of config see these defaults. For example, a title color of 0xFF3366CC becomes
     * "#3366cc" once the alpha is masked off.
     */
    override val currentJsHandlerConfigEntity: JsHandlerConfigEntity? get() {
        config?.let { config ->
            if (config.showBackIcon.isNullOrEmpty()) config.showBackIcon = "1"
            if (config.showCloseIcon.isNullOrEmpty()) config.showCloseIcon = "0"
            if (config.extendToStatusBar.isNullOrEmpty()) config.extendToStatusBar = "0"
            if (config.statusBarBgColor.isNullOrEmpty()) {
                config.statusBarBgColor = activity?.let {
                    ColorUtils.formatColor(
                        it,themeColor)
                }
            }
            if (config.statusBarTextColor.isNullOrEmpty()) {
                config.statusBarTextColor = if (ImmersionBar.with(this).barParams.statusBarDarkFont) "#000000" else
                    "#ffffff"
            }
            if (config.headerTextColor.isNullOrEmpty()) {
                val currentTextColor = titleView?.currentTextColor
                if (currentTextColor != null) config.headerTextColor =
                    String.format("#%06x", currentTextColor and 0xFFFFFF)
            }
            if (config.headerBgColor.isNullOrEmpty()) {
                config.headerBgColor = activity?.let {
                    ColorUtils.formatColor(
                        it,themeColor)
                }
            }
            if (config.statusBarBgColor.isNullOrEmpty()) {
                config.statusBarBgColor = activity?.let {
                    ColorUtils.formatColor(
                        it,themeColor)
                }
            }
            if (config.bottomNavBarTextColor.isNullOrEmpty()) {
                config.bottomNavBarTextColor = if (ImmersionBar.with(this).barParams.navigationBarDarkIcon) "#000000" else
                    "#ffffff"
            }
            if (config.bottomNavBarBgColor.isNullOrEmpty()) {
                // The nav bar color comes from the current ImmersionBar parameters, masked to RGB
                // like the header text color.
                val colorInt = ImmersionBar.with(this).barParams.navigationBarColor
                val colorHex = String.format("%06x", colorInt and 0xFFFFFF)
                config.bottomNavBarBgColor = "#$colorHex"
            }
        }
        return config
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.back -> popWebViewBack()
            // With showCloseMiniAppIcon "1", every tracked activity is finished first, and then
            // the usual close runs; only this branch is wrapped in runCatching.
            R.id.iv_close -> if ("1" == config?.showCloseMiniAppIcon) {
                runCatching {
                    JsActivityStackManager.instance.finishAll()
                    if (activity != null) {
                        if (activity is JsWebViewActivity) {
                            activity?.finish()
                        } else {
                            dpApp?.navigationBackInterceptListener?.let { listener ->
                                listener.onBackIntercept(
                                    activity!!,
                                    url?.toUrlOrNull(),
                                    1,
                                    null
                                )
                            }
                        }
                    }
                }
            } else {
                // Close: a JsWebViewActivity host is finished, and any other host hands the close
                // to the dpApp back interceptor with clickType 1.
                if (activity != null) {
                    if (activity is JsWebViewActivity) {
                        activity?.finish()
                    } else {
                        dpApp?.navigationBackInterceptListener?.let { listener ->
                            listener.onBackIntercept(
                                activity!!,
                                url?.toUrlOrNull(),
                                1,
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    override fun popWebViewBack(delta: String?) {
        // Bridge and back-button entry point; interceptBack with clickType 1 may consume it first.
        if (interceptBack(1, delta)) {
            return
        }
        // 禁用历史回退或无可回退历史时：按返回数量关闭页面，未指定数量则退出当前页面
        if (config?.disableHistoryBack == "1" || webView?.canGoBack() != true) {
            if (!delta.isNullOrEmpty()) {
                try {
                    val count = delta.toIntOrNull() ?: 0
                    // Closes the last count entries, working from the last key down. For example,
                    // with 5 entries and delta "2", indices 4 and 3 are finished. If the stack has
                    // fewer entries than count, or delta is not a positive integer, nothing
                    // closes.
                    if (count > 0) {
                        JsActivityStackManager.instance.activities.let { map ->
                            if (map.size >= count) {
                                val keys = map.keys.toTypedArray()
                                for (i in (keys.size - 1) downTo keys.size - count) {
                                    val stackActivity = map[keys[i]]
                                    if (stackActivity != null && !stackActivity.isFinishing) {
                                        stackActivity.finish()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // If closing throws, it falls back to closing the current page.
                    if (activity != null) {
                        if (activity is JsWebViewActivity) {
                            activity?.finish()
                        } else {
                            dpApp?.navigationBackInterceptListener?.let { listener ->
                                listener.onBackIntercept(
                                    activity!!,
                                    url?.toUrlOrNull(),
                                    1,
                                    null
                                )
                            }
                        }
                    }
                }
            } else {
                if (activity != null) {
                    if (activity is JsWebViewActivity) {
                        activity?.finish()
                    } else {
                        dpApp?.navigationBackInterceptListener?.let { listener ->
                            listener.onBackIntercept(
                                activity!!,
                                url?.toUrlOrNull(),
                                1,
                                null
                            )
                        }
                    }
                }
            }
            return
        }
        // With history available, delta "2" moves back two entries through goBackOrForward(-2). A
        // delta that is not a positive number does nothing, and no delta means one step back.
        if (!delta.isNullOrEmpty()) {
            val count = delta.toIntOrNull() ?: 0
            if (count > 0) {
                webView?.goBackOrForward(-count)
            }
        } else {
            webView?.goBack()
        }
    }

    companion object {
        /**
         * Always stores a config, an empty JsHandlerConfigEntity when none is given, so
         * onViewCreated always finds one. A null title lets page titles show.
         */
        fun instance(
            url: String?,
            config: JsHandlerConfigEntity? = null,
            appId: String,
            title: String? = null
        ): JsWebViewFragment {
            val bundle = Bundle().apply {
                putString("url", url)
                if (config != null) putParcelable("bundle_key_config", config)
                else putParcelable("bundle_key_config", JsHandlerConfigEntity())
                putString("appId", appId)
                putString("title", title)
            }
            return JsWebViewFragment().apply { arguments = bundle }
        }
    }
}
