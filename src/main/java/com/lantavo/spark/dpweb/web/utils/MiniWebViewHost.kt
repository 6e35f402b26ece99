/*
 * Lets the bridge helper read and replace the hosting page's config, pop pages back and signal
 * that the bridge is ready.
 */
package com.lantavo.spark.dpweb.web.utils

import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity

interface MiniWebViewHost {
    val currentJsHandlerConfigEntity: JsHandlerConfigEntity?
    fun updatePageSetting(config: JsHandlerConfigEntity)
    fun popWebViewBack(routePath: String? = null)
    fun jsbReady()
}
