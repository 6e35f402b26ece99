/*
 * Returns the top notch height in pixels, first from the display cutout's safe inset on Android P
 * and later, then from manufacturer-specific lookups. Huawei uses a vendor class by reflection,
 * Xiaomi a system dimen, and OPPO and vivo the status bar height. Any other manufacturer, or a
 * lookup that finds nothing, gives 0.
 */
package com.lantavo.spark.dpweb.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import com.lantavo.spark.dpweb.web.DPSDK

/**
 *    desc   : 刘海屏工具类
 */
object NotchUtils {

    @JvmStatic
    fun getNotchHeight(context: Context): Int {
        var notchHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P 及以上版本可使用官方API，取不到时再按厂商处理
            val safeInsetTop =
                (context as? Activity)?.window?.decorView?.rootWindowInsets?.displayCutout?.safeInsetTop
            // Null when the context is not an Activity, the view is not attached, or no cutout
            // exists; a reported inset of 0 is still returned.
            if (safeInsetTop != null) {
                return safeInsetTop
            }
        }
        val manufacturer = Build.MANUFACTURER
        when {
            manufacturer.equals("HUAWEI", ignoreCase = true) -> {
                try {
                    val classLoader = context.classLoader
                    val notchSizeUtil =
                        classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                    val getNotchSize =
                        notchSizeUtil.getMethod("getNotchSize") // 反射调用获取刘海屏宽高（[0]宽，[1]高）
                    // Any failure, such as a missing class, a different return type or a short
                    // array, is caught and gives 0.
                    val result = getNotchSize.invoke(notchSizeUtil) as IntArray
                    notchHeight = result[1]
                } catch (e: Exception) {
                    notchHeight = 0
                }
            }

            manufacturer.equals("OPPO", ignoreCase = true) -> {
                // OPPO and vivo read resources from DPSDK.context, not the passed context.
                val resources = DPSDK.context.resources
                notchHeight = resources.getDimensionPixelSize(
                    resources.getIdentifier("status_bar_height", "dimen", "android")
                )
            }

            manufacturer.equals("vivo", ignoreCase = true) -> {
                val resources = DPSDK.context.resources
                notchHeight = resources.getDimensionPixelSize(
                    resources.getIdentifier("status_bar_height", "dimen", "android")
                )
            }

            manufacturer.equals("Xiaomi", ignoreCase = true) -> {
                val resources = context.resources
                val resourceId = resources.getIdentifier("notch_height", "dimen", "android")
                // getIdentifier returns 0 when the dimen is absent, so the height stays 0.
                if (resourceId > 0) {
                    notchHeight = resources.getDimensionPixelSize(resourceId)
                }
            }
        }
        return notchHeight
    }

}
