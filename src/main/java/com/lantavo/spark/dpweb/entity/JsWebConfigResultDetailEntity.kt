package com.lantavo.spark.dpweb.entity

/**
 * web配置内容
 */
data class JsWebConfigResultDetailEntity(
    var pathList: List<JsPathEntity>? = null,//列表
    var prefetchUrls: List<String>? = null,//预拉取地址列表
    var showWebviewLoadingProgress : Boolean? = null,//是否显示进度条  false :否
    var url : String? = null,//首页url
    var useCache : Boolean? = null,//是否使用缓存 true：是
    var version : String? = null,//版本号
    var whiteListedUrls : List<String>? = null,//白名单地址
    var pageSetting : JsHandlerConfigEntity? = null,//网页的设置
    var injectStyle: String? = null,//注入样式
    var defaultParams: String? = null //默认参数
)
