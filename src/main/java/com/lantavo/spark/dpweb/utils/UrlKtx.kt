package com.lantavo.spark.dpweb.utils

import android.net.Uri
import java.net.URL

// Extension forms of the URL helpers in ViewKtxKt, for Kotlin callers.

fun String.toUrlOrNull(): URL? = ViewKtxKt.toUrlOrNull(this)

fun String.toSimplifiedUrl(): String = ViewKtxKt.toSimplifiedUrl(this)

fun String.toHostPathUrl(): String = ViewKtxKt.toHostPathUrl(this)

fun String.lastPathSegment(): String? = Uri.parse(this).lastPathSegment
