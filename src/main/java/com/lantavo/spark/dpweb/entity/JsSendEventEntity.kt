package com.lantavo.spark.dpweb.entity

/**
 * 事件通知Data
 */
data class JsSendEventEntity(
    /**
     * 事件名称
     */
    var lifecycleName: String? = null,

    /**
     * 应用程序唯一标识
     */
    var appId: String,

    /**
     * 回调数据
     */
    var data: String? = null,
)
