package com.lantavo.spark.dpweb.entity

/**
 * 系统信息Data
 */
data class JsSystemJsonEntity(
    /**
     * 应用版本
     */
    var appVersion: String? = null,

    /**
     * 操作系统平台
     */
    var plat: String? = null,

    /**
     * 系统版本
     */
    var systemVersion: String? = null,

    /**
     * 语言
     */
    var language: String? = null,

    /**
     * 设备唯一标识
     */
    var deviceId: String? = null,

    /**
     * 时区
     */
    var timeZone: String? = null,

    /**
     * 品牌型号
     */
    var brandModel: String? = null,

    /**
     * 请求的域名
     */
    var requestHost: String? = null,
)
