package app.sso

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import web.callbacks.CacheSpec

/**
 * The sign-on HTTP client. One shared instance ([cache]) serves the whole process; its settings
 * come from [defaultConfig].
 */
class LantaVoSsoClient(val config: SsoConfig = defaultConfig()) {
    /**
     * One OkHttpClient per instance keeps a single connection pool and dispatcher. Through the
     * shared instance, that means one for the process.
     */
    private val http = OkHttpClient()

    /**
     * Blocking POST of [body] as UTF-8 text with every header as given (Content-Type included).
     * A non-2xx status is returned, not thrown; the body then holds the error text.
     */
    fun postBody(url: String, headers: Map<String, String>, body: String): HttpResult {
        // A null media type means OkHttp adds no Content-Type of its own, so only a Content-Type
        // in headers is sent.
        val request = Request.Builder().url(url)
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .post(body.toRequestBody(null))
            .build()
        // execute blocks the calling thread, so this must not run on the main thread. use closes
        // the response after the body has been read in full.
        http.newCall(request).execute().use { response ->
            return HttpResult(response.code, response.body?.string().orEmpty())
        }
    }

    /** Shortens a body for log previews. */
    fun truncateBody(body: String): String =
        if (body.length <= PREVIEW_LENGTH) body else body.take(PREVIEW_LENGTH) + "...(${body.length})"

    companion object {
        private const val TAG = "LantaVoSso"
        /**
         * A 300-character body previews as its first 256 characters followed by "...(300)".
         */
        private const val PREVIEW_LENGTH = 256

        /** Settings are read from the system properties "sso.<field>", e.g. "sso.openapiBaseURL". */
        const val PROPERTY_PREFIX = "sso."

        /**
         * lazy uses the synchronized default mode, so concurrent first reads still build only one
         * client.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val cache: Lazy<LantaVoSsoClient> = lazy(CacheSpec(2) as () -> LantaVoSsoClient)

        @JvmStatic
        fun logSso(event: String, fields: Map<String, Any>) {
            // Values are logged as given at debug level, so anything secret should go through
            // maskSecret first.
            Log.d(TAG, event + " " + JSONObject(fields))
        }

        /** Keeps the first and last 4 characters of a value; short values are hidden whole. */
        @JvmStatic
        fun maskSecret(value: String?): String = when {
            value == null -> "<nil>"
            // Up to 8 characters nothing is shown, because keeping 4 at each end would reveal the
            // whole value. A 12-character value shows its first 4, "***", then its last 4.
            value.length <= 8 -> "***"
            else -> value.take(4) + "***" + value.takeLast(4)
        }

        /**
         * Builds the config from the system properties; an absent one falls back to the "lounge"
         * preset's value, or to "" where the preset has none.
         */
        @JvmStatic
        fun defaultConfig(): SsoConfig {
            // A missing "lounge" preset gives an empty map, so every preset fallback becomes null.
            val preset = PresetRegistry.DEFAULTS.presets["lounge"]?.defaultParams.orEmpty()
            // A non-null property wins over the preset. A null one falls through to the preset
            // value, then to "".
            fun setting(name: String, fallback: String? = null) =
                SsoConfig.Companion.getPropertyOrNull(PROPERTY_PREFIX + name) ?: fallback ?: ""
            // Arguments are positional, so this order must follow SsoConfig's constructor.
            return SsoConfig(
                setting("openapiBaseURL"),
                setting("tenantCode", preset["tenantCode"]),
                setting("memberShipCode"),
                setting("saasPublicKey"),
                setting("customerPrivateKey"),
                setting("visitorLoginBaseURL"),
                setting("visitorLoginPath"),
                setting("loginProductCode", preset["pro_code"]),
                setting("verifyPurchaseProCode", preset["verify_purchase_pro_code"]),
                setting("language", preset["language"]),
                setting("channel", preset["channel"]),
                setting("module", preset["module"]),
                setting("redirectURL"),
            )
        }
    }
}
