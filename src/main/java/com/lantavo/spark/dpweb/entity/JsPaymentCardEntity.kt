package com.lantavo.spark.dpweb.entity

/**
 * 银行卡状态信息（页面要使用的属性）
 */
data class JsPaymentCardEntity(
    /**
     * 卡品牌
     */
    val cardBrand: String? = null,

    /**
     * 业务相关备注
     */
    val cardRemark: String? = null,

    /**
     * 标记是否默认卡
     */
    val defaultCard: Boolean? = false,

    /**
     * 标记是否过期
     */
    val expired: Boolean? = false,

    /**
     * 到期时间 - 月份
     */
    val expiryMonth: String? = null,

    /**
     * 到期时间 - 年份
     */
    val expiryYear: String? = null,

    /**
     * 卡ID 卡的唯一标记
     */
    val id: String? = null,

    /**
     * 银行卡的最后四位数字
     */
    val last4: String? = null,

    /**
     * 卡商品的唯一标记
     */
    val productId: String? = null,

    /**
     * 银行卡的标识
     */
    val token: String? = null,
)
