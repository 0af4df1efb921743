package com.baidu.dumate.request

/**
 * Holds back protected requests while a BCE session is being renewed. This app renews no BCE
 * session in the request layer, so no request is deferred.
 */
object BceSession {
    @Suppress("UNUSED_PARAMETER")
    fun shouldDeferProtectedRequest(
        endpoint: String,
        path: String,
        method: String,
        params: Map<String, String>,
    ): Boolean = false
}
