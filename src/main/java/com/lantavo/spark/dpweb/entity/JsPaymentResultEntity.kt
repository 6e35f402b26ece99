package com.lantavo.spark.dpweb.entity

/**
 * 支付结果Data
 */
data class JsPaymentResultEntity(
    /**
     * 总支付结果状态 true/false
     */
    val paySuccess: Boolean? = null,

    /**
     * 支付ID 支付的唯一标识
     */
    val paymentId: String? = null,

    /**
     * 总支付结果状态CODE
     */
    val paymentStatus: String? = null
)
