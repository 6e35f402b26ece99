/*
 * Groups mutable, nullable values for a path. pageSetting is a nested JsHandlerConfigEntity rather
 * than a string, and isHomePage is a nullable Boolean.
 */
package com.lantavo.spark.dpweb.entity

data class JsPathEntity(
    var description: String? = null,
    var isHomePage: Boolean? = null,// 是否是首页
    var pageName: String? = null,
    var pageSetting: JsHandlerConfigEntity? = null,
    var params: List<String>? = null,// path参数
    var path: String? = null,
    var injectStyle: String? = null,
    var reportPageName: String? = null
)
