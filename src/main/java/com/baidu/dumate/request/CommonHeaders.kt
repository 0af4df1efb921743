package com.baidu.dumate.request

import okhttp3.Request

/** Header and Cookie values set on requests that are built by hand instead of through ApiClient. */
object CommonHeaders {

    fun addHeaders(builder: Request.Builder, headers: Map<String, String>) {
        headers.forEach { (name, value) -> builder.header(name, value) }
    }

    object CookieEncoder {
        /** name=value pairs joined by "; ", in map order. */
        fun encode(cookies: Map<String, String>): String =
            cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }
    }
}
