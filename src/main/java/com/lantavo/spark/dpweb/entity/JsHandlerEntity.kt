/*
 * Groups eighteen nullable string values, each defaulting to null, so an instance can be built
 * from any subset of them.
 */
package com.lantavo.spark.dpweb.entity

/**
 * Only appId is fixed after construction, and flag-like values such as needLogin and closePrevPage
 * are stored as strings, not booleans.
 */
data class JsHandlerEntity(
    val appId: String? = null,
    var appModule: String? = null,
    var params: String? = null,
    var needLogin: String? = null,
    var action: String? = null,
    var config: String? = null,
    var pageSetting: String? = null,
    var url: String? = null,
    var path: String? = null,
    var data: String? = null,
    var checkActionName: String? = null,
    var currentCardId: String? = null,
    var target: String? = null,
    var closePrevPage: String? = null,
    var pageName: String? = null,
    var reportPageName: String? = null,
    var steps: String? = null,
    var closeAllPrevPages: String? = null
)
