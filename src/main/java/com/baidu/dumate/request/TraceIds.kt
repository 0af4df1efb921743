/*
 * Picks a trace id from response headers, matching names case-insensitively. traceparent is
 * checked first, then the listed headers in order, and an empty string is returned if none has a
 * value.
 */
package com.baidu.dumate.request

private val traceHeaderNames = listOf(
    "x-bce-request-id",
    "x-request-id",
    "x-bd-traceid"
)

fun extractTraceId(headers: Map<String, String>): String {
    val traceparent = findHeaderIgnoreCase(headers, "traceparent")
    if (traceparent != null) {
        val parts = traceparent.split('-')
        // For a W3C traceparent such as 00-abc-def-01, the second dash-separated part, abc, is the
        // trace id. A value without dashes is returned whole.
        if (parts.size >= 2 && parts[1].isNotEmpty()) {
            return parts[1]
        }
        if (traceparent.isNotEmpty()) {
            return traceparent
        }
    }

    for (name in traceHeaderNames) {
        val value = findHeaderIgnoreCase(headers, name)
        if (!value.isNullOrEmpty()) {
            return value
        }
    }
    return ""
}

private fun findHeaderIgnoreCase(headers: Map<String, String>, name: String): String? {
    return headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
}
