/*
 * Formats one export pipeline stage into a single line of key=value text and hands it to an
 * optional sink; when no sink is set, nothing is built. The line carries only bounded values:
 * origin collapses to debug or remote, negative bytes and elapsed times clamp to zero, and codes
 * pass through ExportException.normalizeCode.
 */
package com.baidu.dumate.diagnostics

import java.util.UUID

internal object DiagnosticExportTrace {
    /**
     * Volatile so a sink set on one thread is seen by emit on another; emit reads it once into a
     * local, so a concurrent reset cannot null it mid-call.
     */
    @Volatile
    var sink: ((String) -> Unit)? = null
    enum class Stage {
        REQUEST, ADMITTED, RECEIVED, SNAPSHOT_START, SNAPSHOT_END, PACK_START, PACK_END, ARCHIVE_READY, UPLOAD_START,
        UPLOAD_END, HTTP_RESULT, CLEANUP, RESULT, PERSISTED, RESPONSE_QUEUED, RESPONSE_DEFERRED
    }
    fun emit(stage: Stage, traceId: String? = null, origin: String = "remote", bytes: Long? = null, elapsedMs: Long? = null, status: Int? = null, code: String? = null) {
        val emitter = sink ?: return
        // Only a canonical UUID string is kept as trace id
        val safeTrace = traceId?.takeIf { runCatching { UUID.fromString(it).toString() == it }.getOrDefault(false) }
        // Example: emit(Stage.PACK_END, origin = "x", bytes = -5, elapsedMs = 12) builds
        // "origin=remote stage=pack_end bytes=0 elapsed_ms=12".
        val line = buildString {
            append("origin=").append(if (origin == "debug") "debug" else "remote").append(" stage=").append(stage.name.lowercase())
            if (safeTrace != null) append(" trace_id=").append(safeTrace)
            bytes?.let { append(" bytes=").append(it.coerceAtLeast(0)) }
            elapsedMs?.let { append(" elapsed_ms=").append(it.coerceAtLeast(0)) }
            status?.let { append(" status=").append(it) }
            code?.let { append(" code=").append(ExportException.normalizeCode(it)) }
        }
        // Any exception thrown by the sink is swallowed here and never reaches the caller.
        runCatching { emitter(line) }
    }
}
