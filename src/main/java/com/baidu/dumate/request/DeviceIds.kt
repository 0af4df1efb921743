package com.baidu.dumate.request

import com.baidu.dumate.BuildConfig
import okhttp3.Request

/** Identity headers and cookies for the hand-built console and event-stream requests. */
object DeviceIds {

    /** The stored BCE cookies as one Cookie header; none is set when there are none. */
    fun attachCookies(builder: Request.Builder, cookies: Map<String, String>) {
        if (cookies.isEmpty()) return
        builder.header("Cookie", CommonHeaders.CookieEncoder.encode(cookies))
    }

    /**
     * The custom and enterprise headers every request carries; the same for each reconnect
     * [attempt] of the event stream.
     */
    fun commonHeaders(attempt: Int): Map<String, String> =
        RequestHeaders.applyHeaders(RequestHeaders.getCustomHeaders())

    object CookieEncoder {
        fun version(): String = BuildConfig.VERSION_NAME
    }
}
