/*
 * Handles tracing for camera solving: it writes debug-only logcat lines for stages, bitmaps,
 * JPEGs, files and segment responses, and it sends analytics and error reports whatever DEBUG
 * says. The log functions return at once while DEBUG is false. report and reportError are the two
 * sinks, and the other reporting helpers are built on them. reportDuration and
 * reportMemorySnapshot build data maps for report, and reportAnomaly logs a warning and then calls
 * reportError. A reporter that throws is caught and logged by exception class name only, so its
 * failure does not reach the caller.
 */
package com.baidu.dumate.activity.camera

import android.graphics.Bitmap
import android.os.Debug
import android.os.SystemClock
import android.util.Log
import app.report.AnalyticsReporter
import app.report.ErrorReporter
import com.baidu.dumate.DuMateApplication

object PhotoTraceLogger {
    private const val TAG = "SolvePhotoTrace"
    // switches the verbose stage logs on.
    private const val DEBUG = false

    fun logStage(stage: String, detail: String) {
        if (DEBUG) Log.i(TAG, "stage=$stage $detail")
    }

    fun logBitmap(stage: String, bitmap: Bitmap, extra: String) {
        if (!DEBUG) return
        Log.i(TAG, "stage=$stage w=${bitmap.width} h=${bitmap.height} bytes=${bitmap.allocationByteCount} config=${bitmap.config} $extra")
    }

    fun logJpeg(stage: String, jpegBytes: Int, width: Int, height: Int, filename: String) {
        if (!DEBUG) return
        Log.i(TAG, "stage=$stage jpegBytes=$jpegBytes w=$width h=$height filename=$filename")
    }

    fun logFile(stage: String, path: String, fileBytes: Long, width: Int = -1, height: Int = -1) {
        if (!DEBUG) return
        Log.i(TAG, "stage=$stage path=$path fileBytes=$fileBytes w=$width h=$height")
    }

    fun logSegmentResponse(requestId: String?, isQuestion: Boolean, questions: Int, costMs: Long) {
        if (!DEBUG) return
        Log.i(TAG, "stage=segment_response requestId=$requestId isQuestion=$isQuestion questions=$questions costMs=$costMs")
    }

    fun report(subtype: String, data: Map<String, Any>, extraData: Map<String, Any>) {
        // runCatching keeps an analytics failure inside this call, and only the class name of the
        // exception is logged, not its message.
        runCatching {
            AnalyticsReporter.reportAnalytics(
                type = "camera_solve",
                subtype = subtype,
                data = data,
                extraData = extraData,
            )
        }.onFailure {
            Log.w(TAG, "perf report failed: ${it.javaClass.simpleName}")
        }
    }

    fun reportDuration(
        subtype: String,
        startMs: Long,
        data: Map<String, Any> = emptyMap(),
        extraData: Map<String, Any> = emptyMap(),
    ) {
        // startMs must come from elapsedRealtime too, and a negative difference is clamped, so
        // startMs 5000 read at now 4990 reports duration_ms 0.
        val now = SystemClock.elapsedRealtime()
        // duration_ms is added with map plus, so it replaces any duration_ms key the caller
        // already put in data.
        report(
            subtype = subtype,
            data = data + ("duration_ms" to (now - startMs).coerceAtLeast(0L)),
            extraData = extraData,
        )
    }

    /** [reportDuration] under the names the capture and upload steps use. */
    fun reportWithDuration(moduleName: String, startedAt: Long, extras: Map<String, Any> = emptyMap()) {
        // The caller's extras become the data map, and extraData stays empty here.
        reportDuration(subtype = moduleName, startMs = startedAt, data = extras)
    }

    fun logReady(stage: String, bitmapBytes: Int) {
        if (DEBUG) Log.i(TAG, "stage=$stage bitmapBytes=$bitmapBytes")
    }

    fun reportError(
        kind: String,
        subtype: String = "runtime",
        detail: String? = null,
        extraData: Map<String, Any> = emptyMap(),
    ) {
        runCatching {
            // kind is merged into extraData last, so it overrides any kind key the caller passed,
            // and subtype defaults to runtime.
            ErrorReporter.reportWithExtras(
                DuMateApplication.getInstance(),
                "camera_solve",
                subtype,
                detail,
                extraData + ("kind" to kind),
            )
        }.onFailure {
            Log.w(TAG, "error report failed: ${it.javaClass.simpleName}")
        }
    }

    fun reportAnomaly(kind: String, detail: String) {
        // This warning is written even when DEBUG is false, unlike the stage logs.
        Log.w(TAG, "stage=anomaly kind=$kind $detail")
        reportError(kind = kind, detail = detail)
    }

    fun reportMemorySnapshot(
        stage: String,
        bitmapBytes: Long = 0L,
        extraData: Map<String, Any> = emptyMap(),
    ) {
        val runtime = Runtime.getRuntime()
        // Java heap in use is total minus free, and every size sent below is clamped so it is
        // never negative.
        val heapUsed = (runtime.totalMemory() - runtime.freeMemory()).coerceAtLeast(0L)
        val maxHeap = runtime.maxMemory().coerceAtLeast(0L)
        // The native heap allocation is reported next to the Java heap figures rather than added
        // to them.
        report(
            subtype = "memory_snapshot",
            data = mapOf(
                "stage" to stage,
                "bitmap_bytes" to bitmapBytes.coerceAtLeast(0L),
                "heap_used_bytes" to heapUsed,
                "heap_max_bytes" to maxHeap,
                "native_heap_bytes" to Debug.getNativeHeapAllocatedSize().coerceAtLeast(0L),
            ),
            extraData = extraData,
        )
    }
}
