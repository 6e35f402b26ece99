/*
 * Shows a web page in a WebView taken from PreloadWebView, and styles the header and system bars
 * from a JsHandlerConfigEntity that arrives in the intent and is later merged by
 * updatePageSetting. onCreate reads the intent extras, resolves the DPApp, styles the header,
 * wires the WebViewClient and chrome client, and then loads either cached HTML (when the URL
 * matches a prefetch prefix) or the URL itself. Lifecycle events go both to the app's
 * dpAppLifecycleListener and to the page through the "onAppMessageHandler" bridge handler, and
 * launchSent decides whether onResume is reported. Integrity and environment checks run in
 * lifecycle coroutines; a failure shows a non-cancelable alert that swallows back presses and
 * finishes the activity when dismissed.
 */
package com.lantavo.spark.dpweb.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.search.ui.TouchInterceptListener
import app.webview.WebActivityDialogDismissListener
import app.webview.WebActivityDialogShowListener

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
import com.lantavo.spark.dpweb.utils.MiniLogUtils
import com.lantavo.spark.dpweb.utils.NotchUtils
import com.lantavo.spark.dpweb.utils.ViewUtils
import com.lantavo.spark.dpweb.utils.UrlAndLanguageUtils.isRtlLanguage
import com.lantavo.spark.dpweb.utils.toHostPathUrl
import com.lantavo.spark.dpweb.utils.toSimplifiedUrl
import com.lantavo.spark.dpweb.utils.toUrlOrNull
import com.lantavo.spark.dpweb.utils.webview.MyWebChromeClient
import com.lantavo.spark.dpweb.utils.webview.WebViewSchemeHelper
import com.lantavo.spark.dpweb.web.DPSDK
import com.lantavo.spark.dpweb.web.dpapp.DPApp
import com.lantavo.spark.dpweb.web.utils.MiniWebViewHost
import com.lantavo.spark.dpweb.web.utils.MiniWebViewJsHelper
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OSUtils

import org.json.JSONObject

/**
 * @Description: WebView container activity for DP mini apps.
 */
class JsWebViewActivity : BaseWebViewActivity(), View.OnClickListener, MiniWebViewHost {

    /**
     * Sanitized appId from the intent. When it is null, no jsHelper is built and the whole load
     * block in onCreate is skipped, so nothing is loaded.
     */
    private var appId: String? = null
    /**
     * May be null when DPSDK has no app for this id; every listener call goes through a safe call.
     */
    @JvmField var app: DPApp? = null
    // 自行管理的 WebView，用于程序化创建和销毁以释放原生内存
    private var webView: LollipopFixedWebView? = null
    // 内容容器，用于在 onCreate 中将自管理的 webView 添加到布局
    private var container: LinearLayout? = null
    /**
     * Hidden when progress reaches 100 and shown with the current value otherwise.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Intent URL with the language parameter appended. It is not updated on later navigations, so
     * back interception and style injection always see the first URL.
     */
    private var currentUrl: String? = null
    /**
     * False only when the config's hideHead is "1". An error page forces it back to true.
     */
    private var showHeader: Boolean = true
    /**
     * False from onPageStarted until onPageFinished. While false, updatePageSetting skips the
     * header restyle, because onPageFinished applies it anyway.
     */
    private var pageFinished: Boolean = true
    /**
     * Fixed title from the intent. While it is non-null, setTitleText ignores every page title. It
     * is read only when the header is shown at creation.
     */
    private var title: String? = null
    /**
     * When "1", the status bar is forced transparent and updateSafeAreaInset reports the notch
     * height instead of 0.
     */
    private var extendToStatusBar: String? = null
    /**
     * Built once in onCreate and cleared in onDestroy.
     */
    private var jsHelper: MiniWebViewJsHelper? = null
    /**
     * Title view used by setTitleText. Its current color also supplies the default
     * headerTextColor.
     */
    private var titleView: TextView? = null
    /**
     * Config from the intent, replaced by updatePageSetting. currentJsHandlerConfigEntity fills
     * its blank fields in place.
     */
    private var config: JsHandlerConfigEntity? = null
    /**
     * A color resource id, not a color value, so it is always resolved with
     * ContextCompat.getColor.
     */
    private var themeColor: Int = R.color.colorPrimary
    /**
     * Starts true, so the first onResume skips the hook/debug check. It is set false at the end of
     * every onResume, so each later resume runs the check.
     */
    private var resumeChecked : Boolean = true

    /**
     * Set once the alert is built. It blocks a second alert and makes shouldInterceptBack swallow
     * every back request until onDestroy resets it.
     */
    @JvmField var securityAlertShown = false
    /**
     * Kept so onDestroy can dismiss it.
     */
    @JvmField var securityDialog: AlertDialog? = null

    /**
     * True once onLaunch has been delivered, either in onCreate for a host that is not allowed or
     * in jsbReady. onResume reports only after that, or for a host that is not allowed.
     */
    private var launchSent = false

    // --- 加载耗时统计相关字段 ---
    private var loadStartTime = 0L
    /**
     * "template" when cached HTML is loaded, "url" otherwise. It is set together with
     * loadStartTime just before each load call.
     */
    private var loadType = "url"

    /** 记录页面导航次数 */
    private var navigationCount = 0

    /** 当前页面已注入的脚本记录 */
    private val loadedScripts: MutableSet<String> = LinkedHashSet()

    /** 页面名称，用于生命周期回调 */
    private var reportPageName: String = ""

    /**
     * Serializes the entity with JsonUtil and calls the page handler with no callback. After
     * onDestroy nulls webView this does nothing.
     */
    private fun sendAppMessage(entity: JsSendEventEntity) {
        val json = JsonUtil.toJsonString(entity)
        webView?.callHandler("onAppMessageHandler", json, null)
    }

    /**
     * Example: with title "Help" and a page title "Loading", the view shows "Help". With title
     * null it shows whatever is passed, including "" after a load error.
     */
    private fun setTitleText(text: String?) {
        // 页面传入的固定标题优先于网页标题
        val fixedTitle = title
        if (fixedTitle != null) {
            titleView?.text = fixedTitle
        } else {
            titleView?.text = text
        }
    }

    /**
     * Sends the same code and message to the log, the global SDK listener and the app listener,
     * tagged with reportPageName.
     */
    private fun reportSecurityError(step: String, code: String, msg: String) {
        MiniLogUtils.outerLog("Security error: step=$step, code=$code, msg=$msg")
        DPSDK.globalErrorListener?.onError(JsException(code, msg))
        app?.dpAppLifecycleListener?.onError(this, app, JsException(code, msg), reportPageName)
    }

    /**
     * Picks base bar colors from one of three modes, then lets each non-empty style field override
     * them. The entity argument wins over the stored config. Bad color strings make
     * Color.parseColor throw; that is caught, so the earlier color stays. Nothing reaches the
     * window until the final init.
     */
    private fun applyHeaderStyle(visible: Boolean, entity: JsHandlerConfigEntity?) {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.autoDarkModeEnable(true)
        // 开启键盘适配
        immersionBar.keyboardEnable(true)
        // Immersive mode: the status bar stays transparent and only the navigation bar takes the
        // theme color.
        if ("1" == extendToStatusBar) {
            // 沉浸到状态栏：状态栏透明
            immersionBar.barParams.statusBarColor = Color.TRANSPARENT
            immersionBar.barParams.navigationBarColor = ContextCompat.getColor(this, themeColor)
        } else if (showHeader) {
            val color = ContextCompat.getColor(this, themeColor)
            immersionBar.barParams.statusBarColor = color
            immersionBar.barParams.navigationBarColor = color
            immersionBar.statusBarDarkFont(true)
            immersionBar.init()
        } else {
            val color = ContextCompat.getColor(this, themeColor)
            immersionBar.barParams.statusBarColor = color
            immersionBar.barParams.navigationBarColor = color
            immersionBar.statusBarDarkFont(true)
            immersionBar.fitsSystemWindows(true)
            immersionBar.init()
        }
        val headerLayout = findViewById<View>(R.id.header_layout)
        val backBtn = findViewById<AppCompatImageView>(R.id.back_btn)
        val closeBtn = findViewById<AppCompatImageView>(R.id.close_btn)
        val titleTv = findViewById<TextView>(R.id.title_tv)
        headerLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        // A null entity means the stored config is used, as in onPageFinished and the error path.
        val style = entity ?: config
        if (style != null) {
            val headerTextColor = style.headerTextColor
            if (!headerTextColor.isNullOrEmpty()) {
                try {
                    val color = Color.parseColor(headerTextColor)
                    titleTv?.setTextColor(color)
                    backBtn?.setColorFilter(color)
                    closeBtn?.setColorFilter(color)
                } catch (_: Exception) {}
            }
            val headerBgColor = style.headerBgColor
            if (!headerBgColor.isNullOrEmpty()) {
                try {
                    val color = Color.parseColor(headerBgColor)
                    headerLayout?.setBackgroundColor(color)
                } catch (_: Exception) {}
            }
            val statusBarBgColor = style.statusBarBgColor
            if (!statusBarBgColor.isNullOrEmpty()) {
                try {
                    immersionBar.barParams.statusBarColor = Color.parseColor(statusBarBgColor)
                } catch (_: Exception) {}
            }
            val statusBarTextColor = style.statusBarTextColor
            if (!statusBarTextColor.isNullOrEmpty()) {
                // Only "#000000", in any case, gives a dark status-bar font. Any other value, such
                // as "#333333", gives a light font.
                immersionBar.statusBarDarkFont(statusBarTextColor.equals("#000000", ignoreCase = true))
            }
            val bottomNavBarBgColor = style.bottomNavBarBgColor
            if (!bottomNavBarBgColor.isNullOrEmpty()) {
                try {
                    immersionBar.barParams.navigationBarColor = Color.parseColor(bottomNavBarBgColor)
                } catch (_: Exception) {}
            }
            val bottomNavBarTextColor = style.bottomNavBarTextColor
            if (!bottomNavBarTextColor.isNullOrEmpty()) {
                // Same rule for the navigation bar: only "#000000" selects dark icons.
                val darkIcon = bottomNavBarTextColor.equals("#000000", ignoreCase = true)
                immersionBar.barParams.navigationBarDarkIcon = darkIcon
                if (darkIcon) {
                    OSUtils.isMIUI6Later()
                }
            }
            // Applied after statusBarBgColor, so immersive mode overrides any configured
            // status-bar color.
            if ("1" == extendToStatusBar) {
                immersionBar.barParams.statusBarColor = Color.TRANSPARENT
            }
        }
        // Single commit point for all bar parameters set above.
        immersionBar.init()
    }

    /**
     * At most one alert per activity instance. The Exit button has no listener, so it simply
     * dismisses the dialog, and that runs the dismiss listener below.
     */
    private fun showSecurityAlert(step: String, code: String, msg: String) {
        if (securityAlertShown) return
        securityAlertShown = true
        securityDialog = AlertDialog.Builder(this)
            .setTitle("Security Alert")
            .setMessage("Abnormal environment detected. To protect your account and transactions, operations on this page are restricted.\nPlease exit and check your device environment or contact support.")
            .setCancelable(false)
            .setPositiveButton("Exit", null)
            .create()
        // Forwards the show event with the same step, code and message that were reported.
        securityDialog!!.setOnShowListener {
            MiniLogUtils.outerLog("Security alert shown: step=$step, code=$code, msg=$msg")
            WebActivityDialogShowListener(this, step, code, msg).onShow(it)
        }
        securityDialog?.setOnDismissListener {
            MiniLogUtils.outerLog("Security alert dismissed: step=$step, code=$code, msg=$msg")
            WebActivityDialogDismissListener(this, step, code, msg).onDismiss(it)
            // Exit is handed to the SecurityDialogListener first. Any dismissal ends up here and closes the
            // activity. The dialog is not cancelable, so this is the only way out of it.
            finish()
        }
        securityDialog?.show()
    }

    /**
     * Order matters here: the layout is set before any findViewById, the title view exists before
     * its font is applied, and webView is assigned before the helper, clients and load that use
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dp_activity_js)

        val extra = intent?.extras
        extra?.getLong("openStartTimeMs", 0L)
        // The sanitized id is also used as a storage key and is written into the page script in
        // onPageStarted.
        val safeAppId = JsWebViewSharedLogic.sanitizeFileName(intent?.getStringExtra("appId"))
        appId = safeAppId
        app = safeAppId?.let { DPSDK.getDPApp(it) }
        themeColor = app?.dpAppConfig?.themeColor ?: R.color.colorPrimary
        // Bars start in the theme color before the config is read. applyHeaderStyle below may
        // override this.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.autoDarkModeEnable(true)
        // 开启键盘适配
        immersionBar.keyboardEnable(true)
        immersionBar.barParams.statusBarColor = ContextCompat.getColor(this, themeColor)
        immersionBar.barParams.navigationBarColor = ContextCompat.getColor(this, themeColor)
        immersionBar.init()
        // --- 异步安全校验：结果决定是否拦截 ---
        lifecycleScope.launchWhenCreated {
            // runCatching swallows any exception from the checks, so a failing check never crashes
            // onCreate. The alert appears only when verifyIntegrity returns false.
            runCatching {
                if (!SecurityProtector.verifyIntegrity(applicationContext)) {
                    // The result is a triple of step, code and message, used for both the report
                    // and the alert.
                    val (step, code, msg) = SecurityErrorMapper.runSecurityChecks(applicationContext)
                    reportSecurityError(step, code, msg)
                    showSecurityAlert(step, code, msg)
                    // 不 finish，保留 Activity，显示错误弹窗 + Exit 按钮，由用户主动退出
                }
            }
        }

        val headerLayout = findViewById<View>(R.id.header_layout)
        val backBtn = findViewById<AppCompatImageView>(R.id.back_btn)
        val closeBtn = findViewById<View>(R.id.close_btn)

        // For RTL languages the header layout is mirrored and the back arrow is flipped with
        // scaleX -1 so it points the other way.
        if (isRtlLanguage(DPSDK.dpSdkConfig.language)) {
            headerLayout?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            backBtn?.scaleX = -1f
        } else {
            headerLayout?.layoutDirection = View.LAYOUT_DIRECTION_LTR
            backBtn?.scaleX = 1f
        }

        // --- 应用标题字体与字号（必须在 titleView 初始化之后） ---
        titleView = findViewById(R.id.title_tv)
        // A per-app typeface or size takes priority over the DPSDK global one. Null means the
        // layout default is kept, and any throw is ignored.
        try {
            val typeface = app?.titleTypeface ?: DPSDK.titleTypeface
            if (typeface != null) {
                titleView?.typeface = typeface
            }
            val sizeSp = app?.titleTextSizeSp ?: DPSDK.titleTextSizeSp
            if (sizeSp != null) {
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
            }
        } catch (_: Throwable) { }

        backBtn?.setOnClickListener(this@JsWebViewActivity)
        closeBtn?.setOnClickListener(this@JsWebViewActivity)
        // start always puts a config, but an intent built elsewhere may not. Then cfg is null,
        // showHeader stays true and applyHeaderStyle is not called here.
        val cfg: JsHandlerConfigEntity? = intent?.getParcelableExtra("bundle_key_config")
        config = cfg
        if (cfg != null) {
            extendToStatusBar = cfg.extendToStatusBar
            if ("1" == cfg.hideHead) {
                showHeader = false
                applyHeaderStyle(false, null)
            } else {
                showHeader = true
                applyHeaderStyle(true, null)
                // showBackIcon "0" hides the back button; any other value, including null, shows
                // it. Close appears when either close flag is "1".
                backBtn?.visibility = if ("0" == cfg.showBackIcon) View.GONE else View.VISIBLE
                closeBtn?.visibility = if ("1" == cfg.showCloseIcon || "1" == cfg.showCloseMiniAppIcon) View.VISIBLE else View.GONE
                // The title extra is read only when the header is shown, so a hidden-header page
                // keeps title null and shows page titles once the header appears.
                title = intent?.getStringExtra("title")
                setTitleText(title)
            }
        }
        container = findViewById(R.id.ll_container)
        progressBar = findViewById(R.id.progress_bar)
        // 从预加载池获取 WebView
        val preloadedWebView = PreloadWebView.obtainWebView(this@JsWebViewActivity)
        ViewUtils.applyFontScale(preloadedWebView)
        // Over-scroll effects are disabled on the page.
        preloadedWebView.overScrollMode = View.OVER_SCROLL_NEVER

        val settings = preloadedWebView.settings
        settings?.apply {
            // 适配手机大小
            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)
            // 开启 DOM 存储，支持 HTML5 localStorage / sessionStorage
            domStorageEnabled = true
            // DOM storage is on for localStorage and sessionStorage, while the WebSQL database is
            // off.
            databaseEnabled = false
            // 缓存策略：LOAD_DEFAULT
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        // Fills the container it is added to below.
        preloadedWebView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        webView = preloadedWebView
        val defaultUserAgentString = webView?.settings?.userAgentString?: ""
        // Example: "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... Spark/1.0.0". The contains check
        // stops the suffix being added twice to an agent that already has it.
        if (!defaultUserAgentString.contains("Spark/")) {
            webView?.settings?.userAgentString = "$defaultUserAgentString Spark/1.0.0"
        }

        if (webView != null) {
            // The language parameter is appended only when appId is non-null, which is also the
            // only case where the page is loaded.
            currentUrl = intent?.getStringExtra("url")
            val appId = safeAppId
            if (appId != null) {
                currentUrl = JsWebViewSharedLogic.appendLanguageParam(currentUrl, DPSDK.dpSdkConfig.language)
                val wv = webView
                if (jsHelper == null && wv != null) {
                    // The activity is passed both as the context and as the MiniWebViewHost.
                    jsHelper = MiniWebViewJsHelper(
                        this@JsWebViewActivity,
                        this@JsWebViewActivity,
                        wv,
                        appId)
                }
            }
        }

        // Only logs. The monitor is started in onPageStarted and its runnable is removed on load
        // errors and in onDestroy.
        webView?.setBlankMonitorCallback {
            MiniLogUtils.outerLog("WebView blank screen detected, url=$currentUrl")
        }

        webView?.let { webTarget ->
            webTarget.webViewClient = createWebViewClient(webTarget)
        }
        // Reports loading progress and page titles to the progress bar and header.
        webView?.webChromeClient = createWebChromeClient()

        // 将自管理的 WebView 添加到内容容器，完成从空布局占位到真实 WebView 的替换
        container?.addView(webView, 0)

        // Set before loading so touches on the page go through this listener from the start.
        webView?.setOnTouchListener(TouchInterceptListener(1))

        appId?.let { appId ->
            // 在 try-catch 包裹下调用 toHostPathUrl()，避免 JsWebViewActivity.onCreate() 因该方法抛出异常而崩溃，导致资源泄漏
            val targetUrl = currentUrl ?: ""
            try {
                // An empty or missing extra falls back to the host-and-path form of the target
                // URL. A throw from toHostPathUrl leaves reportPageName at "" and skips the early
                // onLaunch.
                val intentReportPageName = intent?.getStringExtra("reportPageName")
                reportPageName = if (intentReportPageName.isNullOrEmpty()) "${targetUrl.toHostPathUrl()}" else intentReportPageName
                // For a host that is not allowed, onLaunch is sent right away. For an allowed
                // host, it waits for jsbReady, which sets launchSent itself.
                if (!JsWebConfigUtils.isHostAllowed(appId, targetUrl)) {
                    launchSent = true
                    app?.dpAppLifecycleListener?.onLaunch(this, app, reportPageName)
                    sendAppMessage(JsSendEventEntity("onLaunch", appId))
                }
            } catch (_: Throwable) {
            }

            // 获取配置并检查前缀匹配
            val config = JsWebConfigUtils.getConfig(appId)
            // Prefixes are tried in list order and the first one that the target URL starts with
            // wins.
            val urlPrefixes = config?.prefetchUrls
            if (!urlPrefixes.isNullOrEmpty()) {
                // 遍历前缀，找到第一个匹配的
                val matchedPrefix = urlPrefixes.firstOrNull { targetUrl.startsWith(it) }
                if (matchedPrefix != null) {
                    val simplifiedPrefix = matchedPrefix.trim()
                    // The stored config version is part of the cache key, so HTML saved under an
                    // older version is not found.
                    val version = JsMmkvUtils.getMmkvValue("config_version_$appId")
                    val html = JsMmkvUtils.getValue(appId, simplifiedPrefix, version.orEmpty())
                    // Cached HTML is loaded with targetUrl as its base URL, so relative links and
                    // the page origin resolve as if the real URL had been fetched.
                    if (!html.isNullOrEmpty()) {
                        loadStartTime = System.currentTimeMillis()
                        loadType = "template"
                        webView?.loadDataWithBaseURL(targetUrl, html, "text/html", "UTF-8", null)
                    } else {
                        // HTML 未命中，fallback
                        loadStartTime = System.currentTimeMillis()
                        loadType = "url"
                        // Fallback when no cached HTML is stored for the prefix. The two branches
                        // below also load the URL directly, for no matching prefix and for no
                        // configured prefixes.
                        webView?.loadUrl(targetUrl)
                    }
                } else {
                    loadStartTime = System.currentTimeMillis()
                    loadType = "url"
                    webView?.loadUrl(targetUrl)
                }
            } else {
                // 无需预加载
                loadStartTime = System.currentTimeMillis()
                loadType = "url"
                webView?.loadUrl(targetUrl)
            }
            // 通知宿主当前页面 URL
            targetUrl.toSimplifiedUrl()?.toUrlOrNull()?.let { parsedUrl ->
                app?.urlChangeListener?.invoke(this@JsWebViewActivity, parsedUrl)
            }
        }
    }

    /**
     * The client refers to the activity's webView field rather than its argument, so after
     * onDestroy nulls the field the script calls below do nothing.
     */
    private fun createWebViewClient(webTarget: LollipopFixedWebView): BridgeWebViewClient =
        object : BridgeWebViewClient(webTarget) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Both counters are per-activity; loadedScripts is emptied on every new page
                // start.
                navigationCount++
                // 新页面开始加载，清空上一页已执行的脚本记录
                loadedScripts.clear()

                // 优先处理 mail/tel/geo/market 等 scheme
                if (WebViewSchemeHelper.handleScheme(this@JsWebViewActivity, url)) return
                // Reached only when handleScheme declined the URL. When it handles one, the
                // monitor, theme reset, id script and safe-area injection are skipped and
                // pageFinished is left unchanged.
                this@JsWebViewActivity.webView?.startBlankMonitor()

                this@JsWebViewActivity.webView?.resetThemeFlag()

                // 输出本页面所属的miniappid
                val appIdScript = "window.__dp_miniApp_id = ${JSONObject.quote(JsWebViewSharedLogic.sanitizeFileName(appId))};"
                // JSONObject.quote escapes the id into a JavaScript string literal, so quotes or
                // backslashes in it cannot break out of the assignment.
                this@JsWebViewActivity.webView?.evaluateJavascript(appIdScript, null)

                // 注入安全区域坐标
                updateSafeAreaInset()

                // Cleared last, after the early return, so a handled scheme does not leave the
                // page marked as loading.
                pageFinished = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Marks the page done, restyles with the stored config, shows the page title
                // unless a fixed title is set, then injects the app style script.
                pageFinished = true
                applyHeaderStyle(showHeader, null)
                setTitleText(view?.title)

                try {
                    // A null script means nothing is injected; exceptions while building it are
                    // ignored.
                    val styleScript = JsWebViewSharedLogic.buildInjectStyleScript(appId, currentUrl)
                    styleScript?.let { this@JsWebViewActivity.webView?.evaluateJavascript(it, null) }
                } catch (_: Exception) {}
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The host is told about every URL checked here, even ones a scheme handler then
                // takes. Parse failures are swallowed so navigation continues.
                runCatching {
                    val simplifiedUrl = (url ?: "").toSimplifiedUrl()?.toUrlOrNull()
                    simplifiedUrl?.let { app?.urlChangeListener?.invoke(this@JsWebViewActivity, it) }
                }
                // Returning true stops the WebView from loading a URL that a scheme handler took;
                // otherwise BridgeWebViewClient decides.
                if (WebViewSchemeHelper.handleScheme(this@JsWebViewActivity, url)) return true
                return super.shouldOverrideUrlLoading(view, url)
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Every SSL error cancels the load; there is no path that proceeds.
                handler?.cancel()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                MiniLogUtils.outerLog("WebView received error: errorCode=$errorCode, failingUrl=$failingUrl")
                // Example payload: {"errorCode":-2,"errorMsg":"net::ERR_NAME_NOT_RESOLVED"}, sent
                // as the third field of the onError message.
                val json = JSONObject().apply {
                    put("errorCode", errorCode)
                    put("errorMsg", description)
                }
                sendAppMessage(JsSendEventEntity("onError", appId ?: "", json.toString()))
                DPSDK.globalErrorListener?.onError(JsException(errorCode.toString(), description ?: ""))
                app?.dpAppLifecycleListener?.onError(this@JsWebViewActivity, app, JsException(errorCode.toString(), description ?: ""), reportPageName)
                // Stops the blank-screen monitor so an error page is not reported as blank.
                this@JsWebViewActivity.webView?.let { wv ->
                    wv.blankMonitorRunnable?.let(wv::removeCallbacks)
                }
                // Error state: force the header to show.
                showHeader = true
                // Forces the header visible with the stored style. The empty title shows only when
                // no fixed title is set.
                applyHeaderStyle(true, null)
                setTitleText("")
            }
        }

    private fun createWebChromeClient(): MyWebChromeClient =
        object : MyWebChromeClient(this@JsWebViewActivity) {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Example: 45 shows the bar at 45; 100 hides it until the next progress event
                // below 100.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    progressBar?.visibility = View.VISIBLE
                    progressBar?.progress = newProgress
                }
            }
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Routed through setTitleText so a fixed title still wins.
                setTitleText(title)
            }
        }

    /**
     * Fills each blank field of the stored config in place, then returns it. Defaults come from
     * the theme color, the title view and current ImmersionBar params. Because the object is
     * mutated, later restyles and merges use these filled values. Returns null when there is no
     * config.
     */
    override val currentJsHandlerConfigEntity: JsHandlerConfigEntity? get() {
        val cfg: JsHandlerConfigEntity? = config
        if (cfg != null && cfg.showBackIcon.isNullOrEmpty()) {
            cfg.showBackIcon = "1" // 默认显示返回按钮
        }
        if (cfg != null && cfg.showCloseIcon.isNullOrEmpty()) {
            cfg.showCloseIcon = "0" // 默认不显示关闭按钮
        }
        if (cfg != null && cfg.extendToStatusBar.isNullOrEmpty()) {
            cfg.extendToStatusBar = "0" // 默认不开启沉浸式
        }
        if (cfg != null && cfg.statusBarBgColor.isNullOrEmpty()) {
            cfg.statusBarBgColor = ColorUtils.formatColor(this@JsWebViewActivity, themeColor) // 取 Activity 默认的 statusBar 颜色（主题色）
        }
        if (cfg != null && cfg.statusBarTextColor.isNullOrEmpty()) {
            val immersionBar = ImmersionBar.with(this@JsWebViewActivity)
            cfg.statusBarTextColor = if (immersionBar.barParams.statusBarDarkFont) "#000000" else "#ffffff"
        }
        if (cfg != null && cfg.headerTextColor.isNullOrEmpty()) {
            titleView?.let { tv ->
                cfg.headerTextColor = String.format("#%06x", tv.currentTextColor and 0x00FFFFFF)
            }
        }
        if (cfg != null && cfg.headerBgColor.isNullOrEmpty()) {
            cfg.headerBgColor = ColorUtils.formatColor(this@JsWebViewActivity, themeColor) // 取 Activity 默认的 header 背景颜色（主题色）
        }
        if (cfg != null && cfg.statusBarBgColor.isNullOrEmpty()) {
            cfg.statusBarBgColor = ColorUtils.formatColor(this@JsWebViewActivity, themeColor) // 取 Activity 默认的 statusBar 颜色（主题色）
        }
        if (cfg != null && cfg.bottomNavBarTextColor.isNullOrEmpty()) {
            val immersionBar = ImmersionBar.with(this@JsWebViewActivity)
            cfg.bottomNavBarTextColor = if (immersionBar.barParams.navigationBarDarkIcon) "#000000" else "#ffffff"
        }
        if (cfg != null && cfg.bottomNavBarBgColor.isNullOrEmpty()) {
            val immersionBar = ImmersionBar.with(this@JsWebViewActivity)
            val bottomNavBarBgColor = immersionBar.barParams.navigationBarColor
            // Example: a navigation bar color of 0xFF6200EE gives "#6200ee".
            cfg.bottomNavBarBgColor = "#" + String.format("%06x", bottomNavBarBgColor and 0x00FFFFFF)
        }
        return config
    }

    /**
     * Sends onLaunch, then onResume, to both the listener and the page, then sets launchSent so
     * later onResume calls are reported too.
     */
    override fun jsbReady() {
        app?.dpAppLifecycleListener?.onLaunch(this, app, reportPageName)
        sendAppMessage(JsSendEventEntity("onLaunch", appId ?: ""))
        app?.dpAppLifecycleListener?.onResume(this, app, reportPageName)
        sendAppMessage(JsSendEventEntity("onResume", appId ?: ""))
        launchSent = true
    }

    /**
     * Interception comes first. Then the WebView goes back in history unless disableHistoryBack is
     * "1", and otherwise the activity closes.
     */
    override fun onBackPressed() {
        if (shouldInterceptBack(0, null)) return
        if ("1" != config?.disableHistoryBack && webView?.canGoBack() == true) {
            webView?.goBack()// 返回上一条网页历史
        } else {
            super.onBackPressed()// 退出当前 JsActivity
        }
    }

    /**
     * @param type 0 表示返回键/手势，1 表示页面主动调用返回
     */
    private fun shouldInterceptBack(type: Int, param: String?): Boolean {
        // While the security alert is up, every back request is swallowed.
        if (securityAlertShown) {
            return true
        }
        // Type 0 is the key or gesture path; disableBackGesture "1" blocks only that path, not
        // page calls.
        if (type == 0) {
            if ("1" == config?.disableBackGesture) {
                return true // 不执行任何操作
            }
        }
        // A null or unparseable currentUrl returns false. When history can go back, false is
        // returned so the caller does goBack without asking the listener. Otherwise the app's
        // listener may claim the back request.
        currentUrl?.toUrlOrNull()?.let { url ->
            if ("1" != config?.disableHistoryBack && webView?.canGoBack() == true) {
                return false
            }
            val listener = app?.navigationBackInterceptListener
            if (listener?.onBackIntercept(this@JsWebViewActivity, url, type, param) == true) {
                return true
            }
        } ?: return false
        return false
    }

    /**
     * With history: a positive delta such as "2" calls goBackOrForward(-2), while "0", "abc" or an
     * empty delta does one goBack. Without history: an empty delta finishes this activity, and a
     * positive count closes that many stacked activities.
     */
    override fun popWebViewBack(delta: String?) {
        if (shouldInterceptBack(1, delta)) return
        if ("1" != config?.disableHistoryBack && webView?.canGoBack() == true) {
            if (!delta.isNullOrEmpty()) {
                val steps = delta.toIntOrNull() ?: 0
                if (steps > 0) {
                    webView?.goBackOrForward(-steps)
                    return
                }
            }
            webView?.goBack()
            return
        }
        if (delta.isNullOrEmpty()) {
            finish()
            return
        }
        try {
            val count = delta.toIntOrNull() ?: 0
            if (count > 0) {
                // 从栈顶开始依次关闭 count 个页面
                val activityMap = JsActivityStackManager.instance.activities
                if (activityMap.size >= count) {
                    val keys = activityMap.keys.toTypedArray()
                    for (index in keys.size - 1 downTo keys.size - count) {
                        val activity = activityMap[keys[index]]
                        if (activity != null && !activity.isFinishing) {
                            activity.finish()
                        }
                    }
                }
            }
        } catch (_: Exception) {
            // Any exception while walking the stack falls back to closing only this activity.
            finish()
        }
    }

    /**
     * Both configs are turned into maps. New values override old ones only when non-null and, for
     * strings, non-empty. Example: an old hideHead "1" with a new hideHead "" stays "1", while a
     * new headerBgColor "#ff0000" replaces the old one. If parsing the merged map fails, the new
     * config is used as is.
     */
    override fun updatePageSetting(config: JsHandlerConfigEntity) {
        var newConfig = config
        val current = this.config
        if (current != null) {
            // 合并配置：新配置中非空的字段覆盖旧配置
            val merged = LinkedHashMap<String, Any?>()
            JsonUtil.toMap(current)?.let { map ->
                for ((key, value) in map) {
                    merged[key as String] = value
                }
            }
            JsonUtil.toMap(config)?.let { map ->
                for ((key, value) in map) {
                    if (value != null && (value !is String || value.isNotEmpty())) {
                        merged[key as String] = value
                    }
                }
            }
            val mergedConfig = JsonUtil.parseHandlerConfig(merged)
            if (mergedConfig != null) {
                newConfig = mergedConfig
            }
        }
        this.config = newConfig
        extendToStatusBar = newConfig.extendToStatusBar
        showHeader = "1" != newConfig.hideHead
        // Applies the page title again so a changed fixed-title state takes effect without a
        // reload.
        setTitleText(webView?.title)
        if (pageFinished) {
            applyHeaderStyle(showHeader, newConfig)
        }
        // Button visibility is changed only while the header is shown. A hidden header keeps its
        // old button state.
        if (showHeader) {
            findViewById<View>(R.id.back_btn)?.visibility =
                if ("0" == newConfig.showBackIcon) View.GONE else View.VISIBLE
            findViewById<View>(R.id.close_btn)?.visibility =
                if ("1" != newConfig.showCloseIcon && "1" != newConfig.showCloseMiniAppIcon) View.GONE else View.VISIBLE
        }
        updateSafeAreaInset()
    }

    /**
     * The notch height in pixels is turned into dp. Example: 88 px at density 2.75 gives 32.0, so
     * "32.0px" is written both to the CSS variable and to window.dpSafeAreaInsets. The right,
     * bottom and left insets are always 0px, and any failure is ignored.
     */
    private fun updateSafeAreaInset() {
        runCatching {
            val top = if ("1" == extendToStatusBar) {
                NotchUtils.getNotchHeight(this) / resources.displayMetrics.density
            } else {
                0f
            }
            webView?.loadUrl(
                "javascript:document.querySelector(':root')&&document.querySelector(':root').style.setProperty('--custom-safe-area-inset-top', '" +
                    top + "px');window.dpSafeAreaInsets={top:'" + top +
                    "px',right:'0px',bottom:'0px',left:'0px'};void(0);"
            )
        }
    }

    /**
     * The back button takes the page path of popWebViewBack, so it is not blocked by
     * disableBackGesture. Close with showCloseMiniAppIcon "1" finishes every activity in
     * JsActivityStackManager, then this one.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_btn -> {
                popWebViewBack()
            }
            R.id.close_btn -> {
                if ("1" == config?.showCloseMiniAppIcon) {
                    runCatching {
                        JsActivityStackManager.instance.finishAll()
                        finish()
                    }
                } else {
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 向 WebView 派发一次模拟触摸事件
        try {
            // Sends down, move and up at x 0 and mid-height, 1 px apart, all with the same event
            // time. Each event is recycled right after it is dispatched, and errors are ignored.
            webView?.let { wv ->
                val eventTime = android.os.SystemClock.uptimeMillis()
                val down = android.view.MotionEvent.obtain(eventTime, eventTime, android.view.MotionEvent.ACTION_DOWN, 0f, wv.height / 2f, 0)
                wv.dispatchTouchEvent(down); down.recycle()
                val downMove = android.view.MotionEvent.obtain(eventTime, eventTime, android.view.MotionEvent.ACTION_MOVE, 0f, wv.height / 2f + 1, 0)
                wv.dispatchTouchEvent(downMove); downMove.recycle()
                val up = android.view.MotionEvent.obtain(eventTime, eventTime, android.view.MotionEvent.ACTION_UP, 0f, wv.height / 2f + 1, 0)
                wv.dispatchTouchEvent(up); up.recycle()
            }
        } catch (_: Exception) {}
        // For an allowed host, onResume is skipped until launchSent is true, so the first report
        // for such a page comes from jsbReady.
        val hostAllowed = JsWebConfigUtils.isHostAllowed(appId ?: "", currentUrl ?: "")
        if (!hostAllowed || launchSent) {
            app?.dpAppLifecycleListener?.onResume(this, app, reportPageName)
            sendAppMessage(JsSendEventEntity("onResume", appId ?: ""))
        }
        if (!resumeChecked) {
            // --- 异步二次环境检测：Hook / 调试 / 进程注入 ---
            lifecycleScope.launchWhenResumed {
                runCatching {
                    // Hook or debug detection runs first, and the return after it keeps a failure
                    // there from also showing the injection alert.
                    val envOk = SecurityProtector.isEnvironmentClean()
                    if (!envOk) {
                        val (code, msg) = SecurityErrorMapper.detectDebugOrHook()
                        reportSecurityError("preventHookAndDebug", code, msg)
                        showSecurityAlert("preventHookAndDebug", code, msg)
                        return@launchWhenResumed
                    }
                    // --- 进程注入检测 ---
                    if (AntiDebugHookUtils.isDebugHookDetected()) {
                        val (code, msg) = SecurityErrorMapper.detectProcessInjection()
                        reportSecurityError("preventProcessInjection", code, msg)
                        showSecurityAlert("preventProcessInjection", code, msg)
                    }
                }
            }
        }
        // Reset after every resume, so only the first resume skips the check.
        resumeChecked = false
    }

    /**
     * Reported on every pause, with no launchSent condition.
     */
    override fun onPause() {
        super.onPause()
        app?.dpAppLifecycleListener?.onPause(this, app, reportPageName)
        sendAppMessage(JsSendEventEntity("onPause", appId ?: ""))
    }

    override fun onDestroy() {
        // Dismissing here runs the dismiss listener, which logs the event and calls finish on the
        // activity that is already finishing.
        securityDialog?.dismiss()
        securityDialog = null
        securityAlertShown = false
        // The page hears onClose while its WebView is still there.
        sendAppMessage(JsSendEventEntity("onClose", appId ?: ""))
        try {
            // The monitor is cancelled and the page blanked before destroy. Each risky step is
            // wrapped in its own runCatching, so one failure does not skip the rest.
            webView?.let { wv ->
                // 0. 取消页面加载卡顿检测
                wv.blankMonitorRunnable?.let(wv::removeCallbacks)
                // 1. 先停止所有活动以释放线程和帧缓冲
                runCatching { wv.loadUrl("about:blank") }
                runCatching { wv.stopLoading() }
                // 2. 解绑 WebChromeClient / TouchListener，防止回调持有 Activity 引用
                wv.webChromeClient = null
                wv.setOnTouchListener(null)
                // 3. 先清理子视图，断开可能发起异步回调的 View 结构
                wv.removeAllViews()
                // 4. 从容器移除
                (wv.parent as? ViewGroup)?.removeView(wv)
                // 5. 销毁 WebView
                runCatching { wv.destroy() }
            }
        } catch (_: Exception) {
            // 忽略销毁过程中的异常
        } finally {
            // Runs even if teardown threw, so no later call reaches a destroyed WebView.
            jsHelper = null
            webView = null
        }
        // 通知生命周期回调
        app?.dpAppLifecycleListener?.onClose(this, app, reportPageName)
        // The superclass is destroyed last, after the WebView and the onClose report.
        super.onDestroy()
    }

    companion object {
        /**
         * Always puts a config, an empty entity when none is given, so onCreate's header branch
         * runs. A null context launches nothing. The openStartTimeMs extra is passed through the
         * bundle to onCreate.
         */
        fun start(
            context: Context?,
            url: String?,
            config: JsHandlerConfigEntity? = null,
            appId: String,
            title: String? = null,
            reportPageName: String? = null,
            openStartTimeMs: Long = 0L
        ) {
            val bundle = Bundle()
            bundle.putString("url", url)
            if (config != null) {
                bundle.putParcelable("bundle_key_config", config)
            } else {
                bundle.putParcelable("bundle_key_config", JsHandlerConfigEntity())
            }
            bundle.putString("appId", appId)
            bundle.putString("title", title)
            bundle.putString("reportPageName", reportPageName)
            bundle.putLong("openStartTimeMs", openStartTimeMs)
            if (context != null) {
                val intent = Intent(context, JsWebViewActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
    }
}
