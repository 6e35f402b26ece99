/*
 * Every function here passes its arguments, in the order declared, straight to the matching
 * app.sso constructor and returns the new object; nothing is checked, converted or stored.
 */
package app.authcode

import app.sso.ShortUrlData
import app.sso.VisitorLoginToken

/**
 * Kotlin constructors of the sign-on value classes, which are Java classes and so take no named
 * arguments; HomeAuthCodeTask imports these under the class names.
 */
object SsoValues {
    /**
     * Fourteen parameters, all required; the order must match app.sso.OpenApiBody's constructor,
     * since arguments go through by position and several neighbours share the String type, so a
     * swap would still compile.
     */
    fun OpenApiBody(
        tenantCode: String,
        memberShipCode: String,
        redirectURL: String,
        generateShortUrl: Boolean,
        privateKey: String,
        language: String,
        channel: String,
        productCode: String,
        maxPassengerPerOrder: Int,
        pageType: String,
        module: Int,
        actionType: String,
        thirdInfo: String,
        timeZone: String,
    ) = app.sso.OpenApiBody(
        tenantCode, memberShipCode, redirectURL, generateShortUrl, privateKey, language, channel,
        productCode, maxPassengerPerOrder, pageType, module, actionType, thirdInfo, timeZone,
    )

    fun EncryptedRequest(headers: Map<String, String>, body: app.sso.EncryptedBody) =
        app.sso.EncryptedRequest(headers, body)

    /**
     * Six strings in a row: the call keeps their order, operationCode first and body last.
     */
    fun EncryptedBody(operationCode: String, requestId: String, version: String, encryptKey: String, iv: String, body: String) =
        app.sso.EncryptedBody(operationCode, requestId, version, encryptKey, iv, body)

    fun EncryptedResponse(timestamp: Long, nonce: String, tenantCode: String, encryptKey: String, iv: String, body: String, sign: String) =
        app.sso.EncryptedResponse(timestamp, nonce, tenantCode, encryptKey, iv, body, sign)

    /**
     * All four arguments accept null and are forwarded as they are.
     */
    fun DecryptedResponse(code: String?, msg: String?, message: String?, data: ShortUrlData?) =
        app.sso.DecryptedResponse(code, msg, message, data)

    /** The response's data: the token object, read back as VisitorLoginResponse.data. */
    fun VisitorLoginResponse(code: String?, msg: String?, token: VisitorLoginToken?) =
        app.sso.VisitorLoginResponse(code, msg, token)

    /**
     * Only constructs the nested OpenApiException.CodedException; it is returned, not thrown.
     */
    fun CodedException(code: String, message: String) = app.sso.OpenApiException.CodedException(code, message)
}
