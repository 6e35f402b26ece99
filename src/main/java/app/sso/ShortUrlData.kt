package app.sso

/**
 * The data of a decrypted OpenAPI response: the login-free short URL, null when absent or blank.
 */
data class ShortUrlData(val shortUrl: String?)
