/*
 * Turns OkHttp calls, SSE sessions and WSS frames into diagnostic events and hands each one to an
 * EventSink, which by default is the shared Diagnostics hub. A RequestTag is attached to each
 * request through its builder; the response, failure and status hooks read it back from the Call
 * to get the identity, a request id and the last HTTP status. All paths end in emitEvent, which
 * drops events without an identity and replaces oversized payloads with an "omitted" marker. For
 * successful responses, classifyResponse inspects the JSON body by target service to decide
 * whether it is a business error.
 */
package com.baidu.dumate.diagnostics

import com.baidu.dumate.request.Hosts
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import app.network.diagnostics.RequestTimingRecorder
import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal object DiagnosticNetworkRecorder {
    /**
     * Request tags and event sessions draw from this one counter, so request ids and connection
     * ids never repeat each other within the process.
     */
    private val sequenceCounter = AtomicLong()

    /**
     * Only these keys from a RequestTimingRecorder's metrics are copied into request metadata,
     * each with a "trace_" prefix.
     */
    private val traceKeys = setOf(
        "dns_ms", "connect_ms", "tls_ms", "ttfb_ms", "total_ms",
        "fail_phase", "conn_reused"
    )

    internal fun interface EventSink {
        fun record(
            category: LogCategory,
            event: String,
            payload: String?,
            metadata: Map<String, String>,
            identity: DiagnosticIdentity
        )
    }

    private val defaultSink = EventSink { category, event, payload, metadata, identity ->
        Diagnostics.hub.recordEvent(category, event, payload, metadata, identity)
    }

    internal class RequestTag(val identity: DiagnosticIdentity?) {
        /**
         * Fixed when the tag is built, so every event logged for the request carries the same id.
         */
        val requestId: String = sequenceCounter.incrementAndGet().toString()
        val cancelledFlag = AtomicBoolean()

        /**
         * Volatile because setHttpStatus and recordException may run on different threads, and the
         * reader must see the latest write.
         */
        @Volatile
        var httpStatus: Int? = null
    }

    enum class Target {
        CONSOLE,
        ENTERPRISE_CONSOLE,
        DISPATCH
    }

    internal class EventSession(
        private val identity: DiagnosticIdentity?,
        private val source: String,
        private val sink: EventSink = defaultSink
    ) {
        /**
         * Added to every event of the session, so its SSE events can be grouped together.
         */
        val connectionId: String = sequenceCounter.incrementAndGet().toString()

        fun send(event: String, payload: String? = null, metadata: Map<String, String> = emptyMap()) {
            emitEvent(
                LogCategory.SSE,
                event,
                payload,
                mapOf("source" to source, "connection_id" to connectionId) + metadata,
                identity,
                sink
            )
        }

        fun sendError(event: String, error: Throwable) {
            // Only the exception's class name is logged, never its message.
            send(event, metadata = mapOf("exception_class" to error.javaClass.simpleName))
        }
    }

    fun createRequestTag(): RequestTag = RequestTag(Diagnostics.hub.currentIdentity())

    fun createClawguardSession(
        url: String,
        identity: DiagnosticIdentity?,
        source: String
    ): EventSession? = runCatching {
        // The returns inside runCatching leave the function itself, because runCatching is inline.
        // A session exists only for a known identity and a URL under the dispatch base.
        if (identity == null || resolveTarget(url) != Target.DISPATCH) return null
        // The path must match exactly; a query string is allowed, but a trailing slash or a
        // sub-path gives null.
        if (url.toHttpUrlOrNull()?.encodedPath != "/dispatch/clawguard/event") return null
        EventSession(identity, source)
    }.getOrNull()

    fun attachTag(builder: Request.Builder, tag: RequestTag) {
        // The tag stored on the request is a new RequestTag with the given identity, so it gets
        // its own request id from the counter.
        builder.tag(RequestTag::class.java, RequestTag(tag.identity))
    }

    fun setHttpStatus(call: Call?, status: Int) {
        call?.request()?.tag(RequestTag::class.java)?.httpStatus = status
    }

    /** The call whose response is being handled on this thread, for reports made from it. */
    private val callOnThread = ThreadLocal<Call?>()

    fun currentCall(): Call? = callOnThread.get()

    /** Times each call that carries a RequestTimingRecorder tag (dns, connect, tls, ttfb). */
    class Factory : okhttp3.EventListener.Factory {
        override fun create(call: Call): okhttp3.EventListener = app.network.diagnostics.ProxyEventListener.FACTORY.create(call)
    }

    /** A retried request starts without the status of the attempt before. */
    fun beginAttempt(request: Request) {
        request.tag(RequestTag::class.java)?.httpStatus = null
    }

    fun recordResponseBody(call: Call, code: Int, body: String) {
        // The call is set for the length of the inspection, so currentCall() returns it to any
        // code that reports from inside it, and it is cleared even when inspection throws.
        callOnThread.set(call)
        try {
            inspectResponse(call, code, body, responseClosed = true)
        } finally {
            callOnThread.remove()
        }
    }

    fun recordFailure(call: Call, error: Throwable, stage: String?) {
        recordException(call, stage ?: "request", error)
    }

    fun recordPhaseFailure(call: Call, phase: String, error: Throwable) {
        recordException(call, phase, error)
    }

    /**
     * Notes what became of a failure (reported, or expected and not reported) in the current
     * identity's log, and returns the note for the report built from it.
     */
    fun annotateFailure(
        error: Throwable,
        note: String? = null,
        finalOutcome: String = "reported",
        suppressedAnr: Boolean = false
    ): Map<String, String> {
        val metadata = buildMap {
            put("exception_class", error.javaClass.simpleName)
            put("final_outcome", finalOutcome)
            if (suppressedAnr) put("suppressed_anr", "true")
            note?.let { put("note", it) }
        }
        emitEvent(LogCategory.BEHAVIOR, "failure_outcome", null, metadata, Diagnostics.currentIdentity())
        return metadata
    }

    /** Runs the report off the response callback's thread. */
    fun dispatchErrorReport(report: () -> Unit) {
        // Each report gets its own new thread. Any exception from the report is swallowed by
        // runCatching.
        Thread({ runCatching(report) }, "diagnostic-error-report").start()
    }

    fun recordException(call: Call, stage: String, error: Throwable) {
        val tag = call.request().tag(RequestTag::class.java)
        val metadata = buildMap {
            put("exception_class", error.javaClass.simpleName)
            // The status is present only if setHttpStatus ran for this attempt after beginAttempt
            // cleared it.
            tag?.httpStatus?.let { put("http_status", it.toString()) }
        }
        // The stage becomes part of the event name, so stage "response_parse" logs
        // "response_parse_error".
        recordRequestBehavior(call, "${stage}_error", metadata = metadata)
    }

    fun inspectResponse(call: Call, code: Int, body: String, responseClosed: Boolean = false) {
        runCatching {
            // Responses from untagged calls, calls without an identity, or hosts outside both
            // configured bases are ignored without any event.
            val tag = call.request().tag(RequestTag::class.java) ?: return
            tag.identity ?: return
            val target = resolveTarget(call.request().url.toString()) ?: return
            // Cancellation is checked first, so a cancelled call is never parsed or classified.
            if (call.isCanceled()) {
                recordRequestBehavior(call, "request_cancelled")
                return
            }
            val successful = code in 200..299
            // An oversized body is not parsed. A success is still noted as omitted, and an error
            // still gets its status.
            if (!isWithinPayloadLimit(body)) {
                recordRequestBehavior(
                    call,
                    if (successful) "response_inspection_omitted" else "http_error",
                    metadata = mapOf(
                        "http_status" to code.toString(),
                        "omitted" to "payload_too_large"
                    )
                )
                return
            }
            val element = try {
                @Suppress("DEPRECATION")
                JsonParser().parse(body)
            } catch (e: Exception) {
                // A body that does not parse counts as an HTTP error when the status is not 2xx.
                // On a 2xx it is logged as a parse error only once the response is closed and the
                // body is not blank.
                if (!successful) {
                    recordRequestBehavior(call, "http_error", metadata = mapOf("http_status" to code.toString()))
                } else if (responseClosed && body.isNotBlank()) {
                    recordException(call, "response_parse", e)
                }
                return
            }
            // Arrays and primitives parse without error but give null here, so they skip
            // classification.
            val json = element?.takeIf(JsonElement::isJsonObject)?.asJsonObject

            if (!successful) {
                recordRequestBehavior(
                    call,
                    "http_error",
                    payload = json?.flattenErrorPayload(),
                    metadata = mapOf("http_status" to code.toString())
                )
                return
            }
            // A 2xx body that is not a JSON object is not classified.
            if (json == null) return
            val reason = classifyResponse(json, target, call.request().url.encodedPath) ?: return
            recordRequestBehavior(
                call,
                "business_error",
                payload = json.flattenErrorPayload(),
                metadata = mapOf("http_status" to code.toString(), "reason" to reason)
            )
        }
    }

    private fun recordRequestBehavior(
        call: Call,
        event: String,
        payload: String? = null,
        metadata: Map<String, String> = emptyMap()
    ) {
        runCatching {
            val request = call.request()
            val tag = request.tag(RequestTag::class.java) ?: return
            val identity = tag.identity ?: return
            val target = resolveTarget(request.url.toString()) ?: return
            val cancelled = call.isCanceled()
            // For a cancelled call, only the first event to win this compare-and-set is emitted.
            // Later events for the same tag are dropped, so a cancellation is logged once.
            if (cancelled && !tag.cancelledFlag.compareAndSet(false, true)) return

            val requestMetadata = mutableMapOf(
                "request_id" to tag.requestId,
                "service" to target.name.lowercase(Locale.ROOT),
                "method" to request.method,
                "route" to request.url.encodedPath.removePrefix("/").take(2048)
            )
            request.tag(RequestTimingRecorder::class.java)
                ?.toMetrics()
                ?.forEach { (key, value) ->
                    if (key in traceKeys && value != null) {
                        requestMetadata["trace_$key"] = value.toString()
                    }
                }
            // Caller metadata is merged last and can overwrite request_id, service, method, route
            // or trace keys.
            requestMetadata += metadata
            emitEvent(
                LogCategory.BEHAVIOR,
                event = if (cancelled) "request_cancelled" else event,
                payload = if (cancelled) null else payload,
                metadata = requestMetadata,
                identity = identity
            )
        }
    }

    /** A WSS frame sent or received by the remote-control client. */
    fun record(event: String, payload: String?, metadata: Map<String, String>, identity: DiagnosticIdentity?) =
        emitWssEvent(event, payload, metadata, identity)

    @JvmOverloads
    fun emitWssEvent(
        event: String,
        payload: String?,
        metadata: Map<String, String>,
        identity: DiagnosticIdentity?,
        sink: EventSink = defaultSink
    ) {
        emitEvent(LogCategory.WSS, event, payload, metadata, identity, sink)
    }

    private fun emitEvent(
        category: LogCategory,
        event: String,
        payload: String?,
        metadata: Map<String, String>,
        identity: DiagnosticIdentity?,
        sink: EventSink = defaultSink
    ) {
        // Without an identity no event is recorded, on every path that reaches the sink.
        if (identity == null) return
        // Failures in the size check or the sink are swallowed, so logging never throws into the
        // network code.
        runCatching {
            val omittedPayload = payload != null && !isWithinPayloadLimit(payload)
            sink.record(
                category,
                event,
                payload = if (omittedPayload) null else payload,
                metadata = if (omittedPayload) {
                    metadata + ("omitted" to "payload_too_large")
                } else {
                    metadata
                },
                identity = identity
            )
        }
    }

    private fun resolveTarget(url: String): Target? = resolveTargetFromBases(
        url,
        Hosts.resolveBaseUrl(Hosts.ApiType.CONSOLE),
        Hosts.resolveBaseUrl(Hosts.ApiType.DISPATCH)
    )

    /**
     * Dispatch is checked first, so a URL that falls under both bases counts as DISPATCH. A
     * console base whose path starts with "/api/dumate-enterprise/app" makes its matches
     * ENTERPRISE_CONSOLE.
     */
    fun resolveTargetFromBases(url: String, consoleBase: String, dispatchBase: String): Target? {
        val parsed = url.toHttpUrlOrNull() ?: return null
        return when {
            parsed.matchesBaseUrl(dispatchBase) -> Target.DISPATCH
            parsed.matchesBaseUrl(consoleBase) -> {
                val path = consoleBase.toHttpUrlOrNull()?.encodedPath
                if (path?.startsWith("/api/dumate-enterprise/app") == true) {
                    Target.ENTERPRISE_CONSOLE
                } else {
                    Target.CONSOLE
                }
            }
            else -> null
        }
    }

    private fun HttpUrl.matchesBaseUrl(baseUrl: String): Boolean {
        val configured = baseUrl.toHttpUrlOrNull() ?: return false
        val configuredPath = configured.encodedPath.trimEnd('/')
        return scheme == configured.scheme &&
            host == configured.host &&
            port == configured.port &&
            (encodedPath == configuredPath || encodedPath.startsWith("$configuredPath/"))
    }

    // Returns why a successful HTTP response still counts as a business error, or null if it does not.
    fun classifyResponse(root: JsonObject, target: Target, path: String): String? {
        val message = root.getAsObjectOrNull("message")
        // A failure that carries a non-empty message.redirect is treated as an expired session for
        // any target, before any target-specific rule.
        if (root.getAsBooleanOrNull("success") == false && !message?.getAsStringOrNull("redirect").isNullOrEmpty()) {
            return "session_expired"
        }
        if (target == Target.DISPATCH) {
            if (path == "/dispatch/clawguard/sandbox/prewarm") {
                val code = root.getAsNumberOrNull("code")
                // compareTo is used rather than equals because BigDecimal equals compares scale
                // too. For example "0.0" is zero here, while "5" returns "code".
                if (code != null && code.compareTo(BigDecimal.ZERO) != 0) return "code"
                val data = root.getAsObjectOrNull("data")
                if (data?.getAsStringOrNull("status") == "failed") return "prewarm_failed"
            }
            if (root.getAsBooleanOrNull("success") == false) return "success"
            val error = root["error"]
            if (error != null && !error.isJsonNull) {
                if (error.isJsonObject) return "error"
                // An error that is an object, or a non-empty string, counts. Null, an empty
                // string, numbers and booleans do not.
                if (error.isJsonPrimitive && error.asJsonPrimitive.isString && error.asString.isNotEmpty()) {
                    return "error"
                }
            }
            if (root.has("name") && root["data"]?.isJsonObject == true &&
                root.getAsStringOrNull("name")?.endsWith("Error") == true
            ) {
                return "named_error"
            }
            return null
        }
        // For console targets a missing or non-primitive code means no business error, even if
        // success is false. A non-numeric code such as "A1" falls through to the success checks.
        val code = root.getAsStringOrNull("code") ?: return null
        val numericCode = code.toBigDecimalOrNull()
        if (numericCode != null && numericCode.compareTo(BigDecimal.ZERO) != 0) return "code"
        val result = root.getAsObjectOrNull("result")
        return if (root.getAsBooleanOrNull("success") == false || result?.getAsBooleanOrNull("success") == false) {
            "success"
        } else {
            null
        }
    }

    /**
     * Top-level fields are copied unprefixed, and fields of nested error, result or data objects
     * get prefixes. For example {"code":5,"data":{"msg":"x"}} becomes {"code":"5","data_msg":"x"}.
     */
    private fun JsonObject.flattenErrorPayload(): String {
        val flattened = JsonObject()
        flattened.copyErrorFields(this)
        listOf("error", "result", "data").forEach { key ->
            flattened.copyErrorFields(getAsObjectOrNull(key), "${key}_")
        }
        return flattened.toString()
    }

    // Limits payloads to 262144 chars and 262144 UTF-8 bytes.
    fun isWithinPayloadLimit(value: String): Boolean = value.length <= 262_144 &&
        value.utf8ByteLength() <= 262_144

    /**
     * Counts bytes without encoding the string. For example 'é' (0xE9) counts as 2, '€' (0x20AC)
     * as 3, and a valid surrogate pair as 4. A lone surrogate counts as 1, the one byte Java
     * writes in its place.
     */
    private fun String.utf8ByteLength(): Int {
        var length = 0
        var i = 0
        while (i < this.length) {
            val char = this[i]
            when {
                char.code < 0x80 -> length += 1
                char.code < 0x800 -> length += 2
                Character.isHighSurrogate(char) && i + 1 < this.length && Character.isLowSurrogate(this[i + 1]) -> {
                    length += 4
                    i++
                }
                char.isSurrogate() -> length += 1
                else -> length += 3
            }
            // Stops counting once past the limit, since the caller only compares against it.
            if (length > 262_144) return length
            i++
        }
        return length
    }

    private fun JsonObject.copyErrorFields(source: JsonObject?, prefix: String = "") {
        source ?: return
        listOf("code", "error_code", "message", "msg", "error_message", "errorMsg", "error", "name")
            .forEach { key ->
                source.getAsStringOrNull(key)?.let { addProperty(prefix + key, it.take(2048)) }
            }
    }

    /**
     * Accepts any JSON primitive, so the number 5 comes back as "5". Objects, arrays and JSON null
     * give null.
     */
    private fun JsonObject.getAsStringOrNull(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.getAsBooleanOrNull(name: String): Boolean? {
        val value = get(name)
        return value?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
    }

    /**
     * The value is parsed from its string form, so both 0 and "0" give zero and text such as "ok"
     * gives null.
     */
    private fun JsonObject.getAsNumberOrNull(name: String): BigDecimal? =
        getAsStringOrNull(name)?.toBigDecimalOrNull()

    private fun JsonObject.getAsObjectOrNull(name: String): JsonObject? =
        get(name)?.takeIf(JsonElement::isJsonObject)?.asJsonObject
}
