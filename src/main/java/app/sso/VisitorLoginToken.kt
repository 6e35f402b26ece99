package app.sso

/**
 * The data of a visitor-login response: the H5 auth code read from "token", null when absent or
 * blank.
 */
data class VisitorLoginToken(val authCode: String?)
