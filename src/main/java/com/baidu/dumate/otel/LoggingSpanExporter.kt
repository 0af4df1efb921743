/*
 * Wraps another SpanExporter and logs one line per batch once the delegate's result completes.
 * Before delegating, it builds a summary that groups span names by trace id, so the log shows
 * which spans belonged to which trace. Flush and shutdown pass straight through to the delegate.
 */
package com.baidu.dumate.otel

import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.data.SpanData
import io.opentelemetry.sdk.trace.export.SpanExporter

/**
 * 包一下原有的 delegate，让每批 span 发完后打一行结果日志。
 */
class LoggingSpanExporter(private val delegate: SpanExporter) : SpanExporter {

    override fun export(spans: Collection<SpanData>): CompletableResultCode {
        val count = spans.size
        // For example, spans a and b in trace T1 and span c in T2 give traces=[T1(a,b) T2(c)].
        val summary = spans.groupBy { it.traceId }
            .entries.joinToString(" ", prefix = "traces=[", postfix = "]") { (traceId, group) ->
                "$traceId(${group.joinToString(",") { it.name }})"
            }
        return try {
            val result = delegate.export(spans)
            // Logging waits for completion because the delegate may finish later. The caller gets
            // this same result object back.
            result.whenComplete {
                if (result.isSuccess) {
                    OtelLogger.info(EXPORT_TAG, "export ok, spans=$count $summary")
                } else {
                    OtelLogger.warn(
                        EXPORT_TAG,
                        "export failed, spans=$count $summary cause=" +
                            "${result.failureThrowable?.javaClass?.simpleName}: ${result.failureThrowable?.message}"
                    )
                }
            }
        } catch (t: Throwable) {
            OtelLogger.error(EXPORT_TAG, "export threw", t)
            CompletableResultCode.ofFailure()
        }
    }

    override fun flush(): CompletableResultCode = delegate.flush()

    override fun shutdown(): CompletableResultCode = delegate.shutdown()

    private companion object {
        const val EXPORT_TAG = "LibOTelExport"
    }
}
