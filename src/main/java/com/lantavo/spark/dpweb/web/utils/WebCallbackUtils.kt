package com.lantavo.spark.dpweb.web.utils

import com.lantavo.spark.dpweb.utils.JsonUtil
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Builds the JSON replies sent back to the page: errCode 1 marks success with the result in data,
 * errCode 0 a failure with the caller's code and message in customErrCode / customErrMsg.
 */
object WebCallbackUtils {

    fun createJson(statusCode: Int, data: Any? = null): String {
        val json = JSONObject()
        json.put("errCode", statusCode)
        // Objects are serialised with JsonUtil and put in as JSON, not as an escaped string.
        val dataJson = data?.let { JsonUtil.toJsonString(it) }
        // Null data becomes JSON null, so the key is always present. Otherwise nextValue parses
        // the string into an object, array or plain value.
        json.put("data", if (dataJson == null) JSONObject.NULL else JSONTokener(dataJson).nextValue())
        return json.toString()
    }

    fun createErrorJson(errCode: Int, customErrCode: String?, customErrMsg: String?): String {
        val json = JSONObject()
        json.put("errCode", errCode)
        // A null code or message is sent as an empty string, so both keys are always present.
        json.put("customErrCode", customErrCode.orEmpty())
        json.put("customErrMsg", customErrMsg.orEmpty())
        return json.toString()
    }
}
