/*
 * Gets an auth code through two HTTP calls and hands it to the web SDK. The first is an encrypted
 * and signed OpenAPI request whose reply carries a short URL. The second is a plain JSON
 * visitor-login request that sends the short code from that URL and gets back a token, which is
 * the auth code. fetchAuthCode does each step in order, reading settings from the cached SSO
 * client's config, and throws a CodedException at the first step that fails. run calls it on the
 * IO dispatcher and stores only a non-empty result.
 */
package app.authcode

import android.util.Log
import app.sso.CryptoUtil
import app.authcode.SsoValues.DecryptedResponse
import app.sso.LantaVoSsoClient
import app.authcode.SsoValues.EncryptedBody
import app.authcode.SsoValues.EncryptedRequest
import app.authcode.SsoValues.EncryptedResponse
import app.sso.SsoCodec
import app.authcode.SsoValues.OpenApiBody
import app.authcode.SsoValues as OpenApiException
import app.sso.ShortUrlData
import app.authcode.SsoValues.VisitorLoginResponse
import app.sso.VisitorLoginToken
import com.lantavo.en.sparkapp.ui.activity.MainActivity
import com.lantavo.spark.dpweb.web.DPSDK
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.security.Signature
import java.util.Base64
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds the activity only to read its logTag for the two outcome log lines in run.
 */
class HomeAuthCodeTask(private val activity: MainActivity) {
    /**
     * The work runs on Dispatchers.IO because fetchAuthCode does blocking HTTP and RSA work. The
     * returned code is trimmed, and setAuthCode is called only when something is left.
     */
    suspend fun run() {
        // Any failure, whether a thrown CodedException, an HTTP error, a JSON parse error or a
        // crypto error, is caught here and only logged, so the caller never sees an exception and
        // the auth code stays unchanged. A cancellation is passed on, so the cancelled caller stops.
        runCatching { withContext(Dispatchers.IO) { fetchAuthCode() } }
            .onSuccess { authCode ->
                authCode.trim()
                    .takeIf { it.isNotEmpty() }
                    ?.let(DPSDK::setAuthCode)
                Log.e(activity.logTag, "MainActivity getAuthCode success")
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                Log.e(activity.logTag, "MainActivity getAuthCode failed: ${error.message}")
            }
    }

    /**
     * Works in a fixed order: build, encrypt and sign the OpenAPI body; post it; check the reply's
     * status and signature; decrypt it; cut the short code from the shortUrl; post the visitor
     * login; return the token. Each check that fails throws a CodedException whose code names the
     * step.
     */
    private suspend fun fetchAuthCode(): String {
        // The same client supplies the config, postBody and truncateBody for both HTTP calls.
        val client = LantaVoSsoClient.cache.value
        // The id is "req-" plus the current milliseconds, so two calls in the same millisecond get
        // the same id.
        val openApiRequestId = "req-${System.currentTimeMillis()}"
        val cfg = client.config
        // Key material is logged only as presence and length, and the membership code goes through
        // maskSecret.
        LantaVoSsoClient.logSso(
            "getAuthCode.start",
            mapOf(
                "requestId" to openApiRequestId,
                "tenantCode" to cfg.tenantCode,
                "memberShipCode" to LantaVoSsoClient.maskSecret(cfg.memberShipCode),
                "openapiBaseURL" to cfg.openapiBaseURL,
                "visitorLoginBaseURL" to cfg.visitorLoginBaseURL,
                "visitorLoginPath" to cfg.visitorLoginPath,
                "loginProductCode" to cfg.loginProductCode,
                "verifyPurchaseProCode" to cfg.verifyPurchaseProCode.ifBlank { "<empty>" },
                "language" to cfg.language,
                "channel" to cfg.channel,
                "module" to cfg.module,
                "redirectURL" to cfg.redirectURL,
                "hasSaasPublicKey" to cfg.saasPublicKey.isNotBlank(),
                "saasPublicKeyLength" to cfg.saasPublicKey.length,
                "hasCustomerPrivateKey" to cfg.customerPrivateKey.isNotBlank(),
                "customerPrivateKeyLength" to cfg.customerPrivateKey.length,
            ),
        )
        // module falls back to 2 when cfg.module is not an integer, so "3" gives 3 and "abc" gives
        // 2. generateShortUrl must stay true, because the rest of the method fails with
        // NO_SHORT_URL when the reply has no shortUrl.
        val req = OpenApiBody(
            tenantCode = cfg.tenantCode,
            memberShipCode = cfg.memberShipCode,
            redirectURL = cfg.redirectURL,
            generateShortUrl = true,
            privateKey = "",
            language = cfg.language,
            channel = cfg.channel,
            productCode = cfg.loginProductCode,
            maxPassengerPerOrder = 6,
            pageType = "lounge-landing",
            module = cfg.module.toIntOrNull() ?: 2,
            actionType = "operate",
            thirdInfo = "111111",
            timeZone = "Asia/Seoul",
        )
        LantaVoSsoClient.logSso(
            "openapi.body.ready",
            mapOf(
                "tenantCode" to req.tenantCode,
                "memberShipCode" to LantaVoSsoClient.maskSecret(req.memberShipCode),
                "redirectURL" to req.redirectURL,
                "generateShortUrl" to req.generateShortUrl,
                "language" to req.language,
                "channel" to req.channel,
                "productCode" to req.productCode,
                "maxPassengerPerOrder" to req.maxPassengerPerOrder,
                "pageType" to req.pageType,
                "module" to req.module,
                "actionType" to req.actionType,
                "thirdInfo" to req.thirdInfo,
                "timeZone" to req.timeZone,
            ),
        )

        // One timestamp value goes both into X-Timestamp and into signContent, so the header and
        // the signed text always agree.
        val timestamp = System.currentTimeMillis()
        // Gives "nonce-" followed by the 32 lowercase hex digits of a random UUID with its hyphens
        // removed, 38 characters in all.
        val nonce = "nonce-" + UUID.randomUUID().toString()
            .replace("-", "")
            .lowercase(Locale.ROOT)
        // A fresh 16-byte AES-128 key for each call; its Base64 text is 24 characters long.
        val rawKey = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val encryptKey = SsoCodec.base64Encode(rawKey)
        // CBC needs an IV of exactly one 16-byte AES block; a new random one is made for each
        // call.
        val ivBytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val iv = SsoCodec.base64Encode(ivBytes)
        val bodyJson = JSONObject().apply {
            put("tenantCode", req.tenantCode)
            put("memberShipCode", req.memberShipCode)
            put("redirectURL", req.redirectURL)
            put("generateShortUrl", req.generateShortUrl)
            put("privateKey", req.privateKey)
            put("language", req.language)
            put("channel", req.channel)
            put("productCode", req.productCode)
            put("maxPassengerPerOrder", req.maxPassengerPerOrder)
            put("pageType", req.pageType)
            put("module", req.module)
            put("actionType", req.actionType)
            put("thirdInfo", req.thirdInfo)
            put("timeZone", req.timeZone)
        }.toString()

        // These calls decode with the standard Base64 decoder, so they give back rawKey and
        // ivBytes only while SsoCodec.base64Encode writes standard Base64.
        val aesKeyBytes = Base64.getDecoder().decode(encryptKey)
        val aesIvBytes = Base64.getDecoder().decode(iv)
        // PKCS5 padding always adds 1 to 16 bytes, so a 100-byte JSON body becomes 112 bytes and a
        // 96-byte body becomes 112 as well.
        val encryptedBody = Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(aesKeyBytes, "AES"),
                IvParameterSpec(aesIvBytes),
            )
            SsoCodec.base64Encode(doFinal(bodyJson.toByteArray(StandardCharsets.UTF_8)))
        }

        // RSA encrypts the 24-byte Base64 text of the key, not the 16 raw bytes. PKCS1 padding
        // allows at most the modulus size minus 11 bytes, so this fits any usual RSA key.
        val encryptedKey = Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.ENCRYPT_MODE, CryptoUtil.loadPublicKey(cfg.saasPublicKey))
            SsoCodec.base64Encode(
                doFinal(encryptKey.toByteArray(StandardCharsets.UTF_8)),
            )
        }

        // The six parts are joined with no separators, in exactly this order. The server must
        // rebuild the same string, so reordering or reformatting any part breaks verification.
        val signContent = buildString {
            append(timestamp)
            append(nonce)
            append(cfg.tenantCode)
            append(encryptedKey)
            append(iv)
            append(encryptedBody)
        }

        // Signed with the customer's private key, while the AES key was encrypted with the SaaS
        // public key.
        val sign = Signature.getInstance("SHA256withRSA").run {
            initSign(CryptoUtil.loadPrivateKey(cfg.customerPrivateKey))
            update(signContent.toByteArray(StandardCharsets.UTF_8))
            SsoCodec.base64Encode(sign())
        }

        // The header map keeps insertion order, and the same map is passed to postBody.
        val headers = linkedMapOf(
            "Content-Type" to "application/json",
            "X-Tenant-Code" to cfg.tenantCode,
            "X-Timestamp" to timestamp.toString(),
            "X-Nonce" to nonce,
            "X-Sign" to sign,
        )
        // The operation code and version are fixed; only the ciphertexts, IV and request id change
        // from call to call.
        val encryptedRequest = EncryptedRequest(
            headers = headers,
            body = EncryptedBody(
                operationCode = "get_login_free_redirect_url",
                requestId = openApiRequestId,
                version = "1.0",
                encryptKey = encryptedKey,
                iv = iv,
                body = encryptedBody,
            ),
        )
        // The same body object feeds the log entry and the JSON that is posted, so what gets
        // logged matches what gets sent.
        val reqBody = encryptedRequest.body
        LantaVoSsoClient.logSso(
            "openapi.encrypted_request.ready",
            mapOf(
                "operationCode" to reqBody.operationCode,
                "requestId" to reqBody.requestId,
                "version" to reqBody.version,
                "encryptKeyLength" to reqBody.encryptKey.length,
                "ivLength" to reqBody.iv.length,
                "bodyLength" to reqBody.body.length,
                "signPreview" to LantaVoSsoClient.maskSecret(headers["X-Sign"]),
                "timestamp" to (headers["X-Timestamp"] ?: ""),
                "nonce" to (headers["X-Nonce"] ?: ""),
            ),
        )

        LantaVoSsoClient.logSso(
            "openapi.request.start",
            mapOf(
                "url" to cfg.openapiBaseURL,
                "method" to "POST",
                "tenantCode" to cfg.tenantCode,
                "operationCode" to reqBody.operationCode,
                "requestId" to reqBody.requestId,
            ),
        )
        // The fields are sent as a JSON string; the header above declares application/json.
        val response = client.postBody(
            cfg.openapiBaseURL,
            headers,
            JSONObject().apply {
                put("operationCode", reqBody.operationCode)
                put("requestId", reqBody.requestId)
                put("version", reqBody.version)
                put("encryptKey", reqBody.encryptKey)
                put("iv", reqBody.iv)
                put("body", reqBody.body)
            }.toString(),
        )
        LantaVoSsoClient.logSso(
            "openapi.http.response",
            mapOf(
                "httpStatus" to response.statusCode,
                "responseBytes" to response.body.toByteArray(StandardCharsets.UTF_8).size,
                "rawPreview" to client.truncateBody(response.body),
            ),
        )
        // Any status outside 200 to 299, redirects included, throws; for example, 503 gives the
        // code "OPENAPI_HTTP_503".
        if (response.statusCode !in 200..299) {
            throw OpenApiException.CodedException(
                code = "OPENAPI_HTTP_${response.statusCode}",
                message = "OpenAPI request failed: ${response.statusCode}, body=${response.body}",
            )
        }

        // A body that is not JSON makes this constructor throw JSONException, which run catches. A
        // missing field reads as 0 for timestamp and as an empty string for the others, so the
        // signature check below sees those default values.
        val responseJson = JSONObject(response.body)
        val encryptedResp = EncryptedResponse(
            timestamp = responseJson.optLong("timestamp"),
            nonce = responseJson.optString("nonce"),
            tenantCode = responseJson.optString("tenantCode"),
            encryptKey = responseJson.optString("encryptKey"),
            iv = responseJson.optString("iv"),
            body = responseJson.optString("body"),
            sign = responseJson.optString("sign"),
        )
        LantaVoSsoClient.logSso(
            "openapi.response.received",
            mapOf(
                "tenantCode" to encryptedResp.tenantCode,
                "timestamp" to encryptedResp.timestamp,
                "nonce" to encryptedResp.nonce,
                "encryptKeyLength" to encryptedResp.encryptKey.length,
                "ivLength" to encryptedResp.iv.length,
                "bodyLength" to encryptedResp.body.length,
                "signPreview" to LantaVoSsoClient.maskSecret(encryptedResp.sign),
            ),
        )

        // Built in the same field order as signContent for the request, so the server must sign
        // its reply the same way.
        val verifyContent = buildString {
            append(encryptedResp.timestamp)
            append(encryptedResp.nonce)
            append(encryptedResp.tenantCode)
            append(encryptedResp.encryptKey)
            append(encryptedResp.iv)
            append(encryptedResp.body)
        }

        // The reply is checked with the SaaS public key, the same key that encrypted the request's
        // AES key.
        val validSign = Signature.getInstance("SHA256withRSA").run {
            initVerify(CryptoUtil.loadPublicKey(cfg.saasPublicKey))
            update(verifyContent.toByteArray(StandardCharsets.UTF_8))
            verify(Base64.getDecoder().decode(encryptedResp.sign))
        }
        // Nothing is decrypted until the signature has passed.
        if (!validSign) {
            throw OpenApiException.CodedException(
                code = "OPENAPI_SIGNATURE_INVALID",
                message = "LantaVo OpenAPI response signature verification failed",
            )
        }

        // The decrypted key may be Base64 text, raw key bytes or plain UTF-8 key text.
        val aesKey = Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            // The server encrypted its AES key for the customer's key pair, so it is decrypted
            // with the customer private key.
            init(Cipher.DECRYPT_MODE, CryptoUtil.loadPrivateKey(cfg.customerPrivateKey))
            doFinal(Base64.getDecoder().decode(encryptedResp.encryptKey))
        }.let { raw ->
            val text = raw.toString(StandardCharsets.UTF_8).trim()
            // runCatching turns a decode failure into null, so text that is not Base64 moves on to
            // the next branches instead of throwing.
            val bytes = runCatching { Base64.getDecoder().decode(text) }.getOrNull()
            when {
                // Only 16, 24 or 32 bytes are accepted, the AES-128, AES-192 and AES-256 key
                // sizes. For example, 24 characters of Base64 that decode to 16 bytes are kept as
                // the text itself.
                bytes != null && bytes.size in setOf(16, 24, 32) -> text
                // Reached when the plain bytes are already key-sized, for example 32 raw bytes.
                // They are Base64-encoded so that every branch yields Base64 text.
                raw.size in setOf(16, 24, 32) -> SsoCodec.base64Encode(raw)
                else -> {
                    // Covers key text that only reaches a valid size after trimming. For example,
                    // 16 characters plus a newline are 17 raw bytes, and the trimmed text is 16
                    // bytes.
                    val utf8 = text.toByteArray(StandardCharsets.UTF_8)
                    if (utf8.size in setOf(16, 24, 32)) {
                        SsoCodec.base64Encode(utf8)
                    } else {
                        // Any other length, for example 20 bytes, stops the call here before AES
                        // decryption.
                        throw OpenApiException.CodedException(
                            code = "AES_KEY_INVALID",
                            message = "Unsupported AES key material length",
                        )
                    }
                }
            }
        }

        // aesKey is always Base64 at this point, so decoding it gives 16, 24 or 32 bytes, and that
        // length selects the AES variant.
        val decrypted = Base64.getDecoder().decode(aesKey).let { key ->
            val responseIv = Base64.getDecoder().decode(encryptedResp.iv)
            val cipherText = Base64.getDecoder().decode(encryptedResp.body)
            val plainText = Cipher.getInstance("AES/CBC/PKCS5Padding").run {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(responseIv))
                // A wrong key or corrupt ciphertext usually makes doFinal throw a padding
                // exception rather than return garbage.
                doFinal(cipherText)
            }.toString(StandardCharsets.UTF_8)
            // A missing "data" object leaves data null, and a blank shortUrl is stored as null.
            JSONObject(plainText).let { outer ->
                val data = outer.optJSONObject("data")
                DecryptedResponse(
                    code = SsoCodec.optStringValue(outer, "code"),
                    msg = SsoCodec.optStringValue(outer, "msg"),
                    message = SsoCodec.optStringValue(outer, "message"),
                    data = data?.let {
                        ShortUrlData(shortUrl = it.optString("shortUrl").takeIf(String::isNotBlank))
                    },
                )
            }
        }
        // The msg value falls back to message when msg is null.
        LantaVoSsoClient.logSso(
            "openapi.decrypted",
            mapOf(
                "code" to (decrypted.code ?: "<nil>"),
                "msg" to (decrypted.msg ?: decrypted.message ?: "<nil>"),
                "hasShortUrl" to !decrypted.data?.shortUrl.isNullOrBlank(),
                "shortUrl" to (decrypted.data?.shortUrl?.let { LantaVoSsoClient.maskSecret(it) } ?: "<nil>"),
            ),
        )

        // A null data object and a missing or blank shortUrl all end in the same NO_SHORT_URL
        // error.
        val shortUrl = decrypted.data?.shortUrl
        if (shortUrl.isNullOrBlank()) {
            throw OpenApiException.CodedException(
                code = "NO_SHORT_URL",
                message = "LantaVo OpenAPI response did not include shortUrl",
            )
        }
        // The short code is the URL path with its leading slashes removed, so "/abc123" gives
        // "abc123" and "/a/b" gives "a/b". The query and fragment are dropped, and a shortUrl
        // without a valid protocol makes URL throw MalformedURLException.
        val shortCode = URL(shortUrl).path
            .trimStart('/')
        // A URL with no path, or with only slashes, gives an empty code.
        if (shortCode.isBlank()) {
            throw OpenApiException.CodedException(
                code = "INVALID_SHORT_URL",
                message = "Cannot extract short code from shortUrl",
            )
        }
        LantaVoSsoClient.logSso(
            "short_url.extracted",
            mapOf(
                "shortUrl" to LantaVoSsoClient.maskSecret(shortUrl),
                "shortCodePreview" to LantaVoSsoClient.maskSecret(shortCode),
                "shortCodeLength" to shortCode.length,
            ),
        )

        // The two parts are joined with exactly one slash: a base ending in "/" and a path
        // "/visitor" join as base plus "/visitor". A blank path leaves only the base, without its
        // trailing slash.
        val visitorUrl = cfg.visitorLoginBaseURL.trimEnd('/') +
            cfg.visitorLoginPath.trimStart('/').takeIf(String::isNotBlank)?.let { "/$it" }.orEmpty()
        // verifyPurchaseProCode is sent only when it is non-blank; otherwise the key is left out,
        // not sent as an empty string.
        val visitorBody = JSONObject().apply {
            put("params", shortCode)
            put("tenantCode", cfg.tenantCode)
            put("productCode", cfg.loginProductCode)
            if (cfg.verifyPurchaseProCode.isNotBlank()) {
                put("verifyPurchaseProCode", cfg.verifyPurchaseProCode)
            }
        }
        // This request is neither signed nor encrypted. Its timestamp is read anew, and the
        // language is sent under two header names.
        val visitorHeaders = linkedMapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json, text/plain, */*",
            "timestamp" to System.currentTimeMillis().toString(),
            "is-global" to "true",
            "HTTP-HEADER-LANGUAGE" to cfg.language,
            "language" to cfg.language,
        )
        // The logged body is a parsed copy with params masked, so visitorBody keeps the real short
        // code for the request.
        LantaVoSsoClient.logSso(
            "visitor_login.request.start",
            mapOf(
                "url" to visitorUrl,
                "method" to "POST",
                "tenantCode" to cfg.tenantCode,
                "productCode" to cfg.loginProductCode,
                "verifyPurchaseProCode" to cfg.verifyPurchaseProCode.ifBlank { "<empty>" },
                "shortCodePreview" to LantaVoSsoClient.maskSecret(shortCode),
                "shortCodeLength" to shortCode.length,
                "body" to JSONObject(visitorBody.toString())
                    .put("params", LantaVoSsoClient.maskSecret(shortCode))
                    .toString(),
            ),
        )
        // Posted as plain JSON text built from visitorBody.
        val visitorResponse = client.postBody(visitorUrl, visitorHeaders, visitorBody.toString())
        LantaVoSsoClient.logSso(
            "visitor_login.http.response",
            mapOf(
                "httpStatus" to visitorResponse.statusCode,
                "responseBytes" to visitorResponse.body.toByteArray(StandardCharsets.UTF_8).size,
                "rawPreview" to LantaVoSsoClient.maskSecret(client.truncateBody(visitorResponse.body)),
            ),
        )
        // The same 2xx rule applies here, with codes such as "VISITOR_LOGIN_HTTP_401".
        if (visitorResponse.statusCode !in 200..299) {
            throw OpenApiException.CodedException(
                code = "VISITOR_LOGIN_HTTP_${visitorResponse.statusCode}",
                message = "Visitor login request failed: ${visitorResponse.statusCode}, body=${visitorResponse.body}",
            )
        }

        // The auth code is data.token; a missing data object gives a null token, and a blank token
        // is stored as null.
        val visitorResp = JSONObject(visitorResponse.body).let { visitorJson ->
            VisitorLoginResponse(
                code = SsoCodec.optStringValue(visitorJson, "code"),
                msg = SsoCodec.optStringValue(visitorJson, "msg"),
                token = visitorJson.optJSONObject("data")?.let {
                    VisitorLoginToken(authCode = it.optString("token").takeIf(String::isNotBlank))
                },
            )
        }
        val authCode = visitorResp.data?.authCode
        LantaVoSsoClient.logSso(
            "visitor_login.response.received",
            mapOf(
                "code" to (visitorResp.code ?: "<nil>"),
                "msg" to (visitorResp.msg ?: "<nil>"),
                "hasToken" to !authCode.isNullOrBlank(),
                "tokenLength" to (authCode?.length ?: 0),
                "tokenPreview" to LantaVoSsoClient.maskSecret(authCode),
            ),
        )
        // After this check Kotlin treats authCode as a non-null String, which lets it be returned
        // below.
        if (authCode.isNullOrBlank()) {
            throw OpenApiException.CodedException(
                code = "NO_AUTH_CODE",
                message = "Visitor login response did not include H5 auth code",
            )
        }
        LantaVoSsoClient.logSso(
            "getAuthCode.success",
            mapOf(
                "authCodeLength" to authCode.length,
                "authCodePreview" to LantaVoSsoClient.maskSecret(authCode),
            ),
        )
        // Returned untrimmed; run trims it before passing it to setAuthCode.
        return authCode
    }

}
