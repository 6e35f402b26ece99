package com.lantavo.spark.dpweb.utils

import android.net.Uri
import java.net.URL

// Extension forms of the URL helpers in UrlAndLanguageUtils, for Kotlin callers.

fun String.toUrlOrNull(): URL? = UrlAndLanguageUtils.toUrlOrNull(this)

fun String.toSimplifiedUrl(): String = UrlAndLanguageUtils.toSimplifiedUrl(this)

fun String.toHostPathUrl(): String = UrlAndLanguageUtils.toHostPathUrl(this)

/**
 * Unlike getLastRouteSegment, this never looks inside a "#/" hash route.
 */
fun String.lastPathSegment(): String? = Uri.parse(this).lastPathSegment
