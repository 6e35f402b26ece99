/*
 * Holds a web-config response whose result field carries the config JSON as text.
 */
package com.lantavo.spark.dpweb.entity

data class JsWebConfigResultEntity(
    var errorCode: String? = null,
    var msg: String? = null,
    var result: String? = null,//webconfig json数据
    var state: String? = null,
)
