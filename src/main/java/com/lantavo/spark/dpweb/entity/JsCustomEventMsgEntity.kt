package com.lantavo.spark.dpweb.entity

/**
 * @desc:js自定义事件上报消息实体类
 */
data class JsCustomEventMsgEntity(
        var appId: String? = null,
        var action: String? = null,
        var eventType: String? = null,
        var payload: String? = null
)
