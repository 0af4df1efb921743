/*
 * Exports spans by formatting each one as a boxed multi-line text block and passing it to
 * OtelLogger.debug under the LibOTel tag. The block lists the name, ids, kind, raw start and end
 * nanoseconds, duration in milliseconds, status and any attributes. Export, flush and shutdown all
 * return success at once, since nothing is buffered or sent anywhere else.
 */
package com.baidu.dumate.otel

import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.data.SpanData
import io.opentelemetry.sdk.trace.export.SpanExporter
import java.util.Locale

/**
 * 该exporter会将收到的span逐个打印到日志中
 */

class LogSpanExporter : SpanExporter {
    companion object {
        private const val TAG = "LibOTel"
    }

    override fun export(spans: Collection<SpanData>): CompletableResultCode {
        spans.forEach { span ->
            val durMs = (span.endEpochNanos - span.startEpochNanos) / 1_000_000.0
            val sb = buildString {
                appendLine("┌─ [LibOTel] span: ${span.name}")
                appendLine("│  trace_id: ${span.traceId}")
                appendLine("│  span_id : ${span.spanId}")
                appendLine("│  kind    : ${span.kind}")
                appendLine("│  start   : ${span.startEpochNanos}")
                appendLine("│  end     : ${span.endEpochNanos}")
                // Locale.US keeps the decimal point a dot whatever the device locale is.
                appendLine("│  duration: " + String.format(Locale.US, "%.1f ms", durMs))
                appendLine("│  status  : ${span.status.statusCode} ${span.status.description ?: ""}")
                val attrs = span.attributes
                if (!attrs.isEmpty) {
                    appendLine("│  attributes:")
                    attrs.forEach { k, v -> appendLine("│    ${k.key} = $v") }
                }
                append("└────────────────────────────────")
            }
            OtelLogger.debug(TAG, sb)
        }
        return CompletableResultCode.ofSuccess()
    }

    override fun flush(): CompletableResultCode = CompletableResultCode.ofSuccess()

    override fun shutdown(): CompletableResultCode = CompletableResultCode.ofSuccess()
}
