package com.baidu.dumate.request

/**
 * 请求重试与追踪约定。
 */
object ApiRetryPolicy {
    /** Per-request id header, the same name RequestHeaders and WwsClient send. */
    const val HEADER_REQUEST_ID = "X-Dumate-Request-Id"
}
