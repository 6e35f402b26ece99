/*
 * Bundles authorization, dpId and nested user info as read-only, nullable values that all default
 * to null.
 */
package com.lantavo.spark.dpweb.entity

data class JsLoginInfoEntity(
    val authorization: String? = null,
    val dpId: String? = null,
    val userInfo: JsUserInfoEntity? = null
)
