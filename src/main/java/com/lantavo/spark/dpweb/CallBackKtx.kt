/*
 * Extensions that answer a web callback with error JSON (errCode 0 plus a custom code and message)
 * or with success JSON (code 1 plus an optional map).
 */
package com.lantavo.spark.dpweb

import com.lantavo.spark.dpweb.web.utils.WebCallbackUtils

fun CallBackFunction.onFailure(code: String? = "", message: String? = "") {
    onCallBack(
        WebCallbackUtils.createErrorJson(
            errCode = 0,
            customErrCode = code,
            customErrMsg = message
        )
    )
}

fun CallBackFunction.onSuccess(map: Map<String, Any?>? = null) {
    onCallBack(WebCallbackUtils.createJson(1, map))
}
