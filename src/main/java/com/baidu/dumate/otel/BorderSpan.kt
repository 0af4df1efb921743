/*
 * Pairs a request id with a traceparent cached per conversation.
 */
package com.baidu.dumate.otel

class BorderSpan(
    val requestId: String?,
    val traceparent: String?,
)
