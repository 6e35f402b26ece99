package com.lantavo.spark.dpweb.entity

/**
 * @desc:web国际区号选择实体类
 */

data class JsCountryPhoneEntity(
    val id: Int? = null,
    val ios2: String? = null,
    val language: String? = null,
    val name: String? = null,
    val position: Int? = null,
    val regionalFlag: String? = null,
    val telabbr: String? = null,
    val valid: Boolean? = null
)
