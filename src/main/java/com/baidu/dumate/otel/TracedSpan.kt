/*
 * Wraps an OpenTelemetry Span so that ending it, setting attributes, recording errors and
 * injecting headers catch and log any Throwable from those span operations instead of passing it
 * on. The wrapper also holds the call's OtelIds, which injectHeaders adds as custom headers next
 * to the propagator's trace headers. When sampled is true, construction stores the request id and
 * traceparent in TurnContextCache under the session id, and end triggers OtelTracing.forceFlush.
 */
package com.baidu.dumate.otel

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.context.Context
import io.opentelemetry.context.propagation.TextMapSetter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 主动埋点场景下对异常的处理做的封装, 尽量避免上报数据的代码把用户主要的逻辑走挂
 */
class TracedSpan(
    private val span: Span,
    private val name: String,
    @Volatile private var ids: OtelIds,
    private val sampled: Boolean = false,
) {
    /**
     * Guards end so that repeated or concurrent calls end the span and flush only once.
     */
    private val ended = AtomicBoolean(false)

    init {
        rememberTurn()
    }

    /**
     * span结束
     */
    fun end() {
        if (!ended.compareAndSet(false, true)) return
        try {
            span.end()
            OtelLogger.debug(TAG, "span ended: name=$name trace_id=$traceId")
        } catch (t: Throwable) {
            OtelLogger.error(TAG, "end failed", t)
        }
        // Only sampled spans flush on end, with the reason tag turn_end.
        if (sampled) {
            OtelTracing.forceFlush("turn_end")
        }
    }

    val traceId: String
        get() = span.spanContext.traceId

    /**
     * 从注入的header中取出traceparent
     */
    val traceparent: String?
        get() = injectHeaders()[W3C_TRACEPARENT]

    /**
     * 给一个表对这个span做相关header的注入, 返回时存在相同key就用自己的值覆盖掉base
     */
    @JvmOverloads
    fun injectHeaders(base: Map<String, String> = emptyMap()): Map<String, String> {
        // Copying base first lets any key written by the propagator or the id headers replace the
        // caller's value.
        val out = LinkedHashMap<String, String>(base)
        try {
            // The span is placed in a fresh root context, so only this span, not the thread's
            // current context, is propagated.
            val ctx = Context.root().with(span)
            GlobalOpenTelemetry.get().propagators.textMapPropagator
                .inject(ctx, out, TraceHeaderSetter)
            // Null ids are skipped, so a missing field leaves any base header of that name
            // untouched.
            ids.let {
                it.requestId?.let { v -> out["X-Dumate-Request-Id"] = v }
                it.sessionId?.let { v -> out["X-Dumate-Session-Id"] = v }
                it.uid?.let { v -> out["X-Dumate-Account-Id"] = v }
                it.deviceId?.let { v -> out["X-Dumate-Device-Id"] = v }
            }
        } catch (t: Throwable) {
            OtelLogger.error(TAG, "injectHeaders failed", t)
        }
        return out
    }

    private object TraceHeaderSetter : TextMapSetter<MutableMap<String, String>> {
        override fun set(carrier: MutableMap<String, String>?, key: String, value: String) {
            carrier?.put(key, value)
        }
    }

    fun recordError(throwable: Throwable?, errorType: String) {
        try {
            span.setStatus(StatusCode.ERROR, errorType)
            span.setAttribute(AttributeKey.stringKey("exception.type"), errorType)
            // The message is cut to its first 8192 characters. A null throwable or an empty
            // message adds no attribute.
            val message = throwable?.message?.take(8192)
            if (!message.isNullOrEmpty()) {
                span.setAttribute(AttributeKey.stringKey("exception.message"), message)
            }
        } catch (t: Throwable) {
            OtelLogger.error(TAG, "recordError($errorType) failed", t)
        }
    }

    private fun rememberTurn() {
        if (!sampled) return
        try {
            TurnContextCache.put(
                conversationId = ids.sessionId, context = BorderSpan(
                    requestId = ids.requestId, traceparent = traceparent
                )
            )
        } catch (t: Throwable) {
            OtelLogger.error(TAG, "remember turn failed", t)
        }
    }

    fun setStringAttribute(key: String, value: String?) {
        // Null or empty values are ignored, so they never overwrite an earlier value for the same
        // key.
        if (value.isNullOrEmpty()) return
        try {
            span.setAttribute(AttributeKey.stringKey(key), value)
        } catch (t: Throwable) {
            OtelLogger.error(TAG, "setAttribute($key) failed", t)
        }
    }

    fun setBooleanAttribute(key: String, value: Boolean) {
        try {
            span.setAttribute(AttributeKey.booleanKey(key), value)
        } catch (t: Throwable) {
            OtelLogger.error(TAG, "setAttribute($key) failed", t)
        }
    }

    companion object {
        private const val TAG = "LibOTel"
        private const val W3C_TRACEPARENT = "traceparent"
    }
}
