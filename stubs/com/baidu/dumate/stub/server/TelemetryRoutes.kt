// Part of the backend stand-in (BackendStub): the trace gateway that OtelTracing's OTLP/HTTP exporter posts to, and
// the trace switch the feature-control answer carries. Each export (protobuf) is read as far as the spans' names and
// status codes go, and kept in order of arrival so a test can see which spans the app sent.
package com.baidu.dumate.stub.server

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One exported span: its name and its status code (0 unset, 1 ok, 2 error). */
data class ExportedSpan(val name: String, val statusCode: Int)

/** Spans the app exported, in order of arrival. */
val BackendStub.exportedSpans: MutableList<ExportedSpan> get() = spansOf.getOrPut(this) { CopyOnWriteArrayList() }

/** Whether the feature-control answer turns tracing on. */
var BackendStub.traceSwitch: Boolean
    get() = this in traceOn
    set(value) { if (value) traceOn += this else traceOn -= this }

private val spansOf = Collections.synchronizedMap(WeakHashMap<BackendStub, MutableList<ExportedSpan>>())
private val traceOn = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<BackendStub, Boolean>()))

internal fun BackendStub.telemetryRoutes() {
    route("POST", "/trace-gw/v1/traces") { c ->
        // ExportTraceServiceRequest: resource_spans (1) → scope_spans (2) → spans (2): name (5), status (15) → code (3).
        for (resource in fields(c.raw, 1)) for (scope in fields(resource, 2)) for (span in fields(scope, 2)) {
            val name = fields(span, 5).firstOrNull()?.toString(Charsets.UTF_8).orEmpty()
            val code = fields(span, 15).firstOrNull()?.let { varintField(it, 3) } ?: 0L
            exportedSpans += ExportedSpan(name, code.toInt())
        }
        BackendStub.Reply(200, null)
    }
}

/** The length-delimited fields numbered [number] of one protobuf message. */
private fun fields(message: ByteArray, number: Int): List<ByteArray> = buildList {
    walk(message) { field, wire, value, bytes -> if (field == number && wire == 2) add(bytes!!) }
}

/** The varint field numbered [number] of one protobuf message, or null. */
private fun varintField(message: ByteArray, number: Int): Long? {
    var found: Long? = null
    walk(message) { field, wire, value, _ -> if (field == number && wire == 0) found = value }
    return found
}

private fun walk(message: ByteArray, each: (field: Int, wire: Int, value: Long, bytes: ByteArray?) -> Unit) {
    var i = 0
    fun varint(): Long {
        var result = 0L
        var shift = 0
        while (true) {
            val b = message[i++].toInt()
            result = result or ((b and 0x7f).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
    }
    while (i < message.size) {
        val key = varint()
        val field = (key ushr 3).toInt()
        when (val wire = (key and 7).toInt()) {
            0 -> each(field, wire, varint(), null)
            1 -> i += 8
            2 -> {
                val len = varint().toInt()
                each(field, wire, 0, message.copyOfRange(i, i + len))
                i += len
            }
            5 -> i += 4
            else -> return
        }
    }
}
