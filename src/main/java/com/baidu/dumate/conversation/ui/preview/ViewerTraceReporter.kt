/*
 * Sends image-viewer diagnostics to logcat, the analytics reporter and the error reporter. The
 * `enabled` flag is a constant false, so stage logs and performance reports, including durations,
 * return at once. Anomalies and events ignore the flag and always reach the error reporter. Calls
 * into either reporter run inside runCatching, so a reporter exception becomes one warning log
 * naming only its class.
 */
package com.baidu.dumate.conversation.ui.preview

import android.os.SystemClock
import android.util.Log
import app.report.AnalyticsReporter
import app.report.ErrorReporter
import com.baidu.dumate.DuMateApplication

/** 诊断专用 Viewer Trace，默认关闭。 */
object ViewerTraceReporter {
    private const val TAG = "ViewerTrace"
    /**
     * Checked only by logStage and reportPerf, and so also by reportDuration.
     */
    private val enabled = false

    fun logStage(stage: String, detail: String) {
        if (!enabled) return
        Log.i(TAG, "stage=$stage $detail")
    }

    fun logAnomaly(kind: String, detail: String) {
        Log.w(TAG, "stage=anomaly kind=$kind $detail")
        // Anomalies always reach the error reporter, whatever `enabled` says.
        reportEvent(kind = kind, subtype = "runtime", detail = detail)
    }

    fun reportPerf(subtype: String, data: Map<String, Any> = emptyMap(), extraData: Map<String, Any?> = emptyMap()) {
        if (!enabled) return
        runCatching {
            AnalyticsReporter.reportAnalytics(
                "image_viewer",
                subtype,
                data,
                extraData = extraData
            )
        }.onFailure { error ->
            Log.w(TAG, "perf report failed: ${error.javaClass.simpleName}")
        }
    }

    fun reportDuration(subtype: String, startedAt: Long, data: Map<String, Any> = emptyMap(), extraData: Map<String, Any?> = emptyMap()) {
        // Elapsed time is clamped at zero: started at 1000 and now 1250 gives 250, and a startedAt
        // later than now gives 0.
        reportPerf(
            subtype = subtype,
            data = data + ("duration_ms" to (SystemClock.elapsedRealtime() - startedAt).coerceAtLeast(0L)),
            extraData = extraData
        )
    }

    fun reportEvent(kind: String, subtype: String = "runtime", detail: String? = null, extraData: Map<String, Any?> = emptyMap()) {
        runCatching {
            // The "kind" entry is added last, so it replaces any "kind" key already in extraData.
            ErrorReporter.reportWithExtras(
                DuMateApplication.getInstance(),
                "image_viewer",
                subtype,
                detail,
                extraData + ("kind" to kind)
            )
        }.onFailure { error ->
            Log.w(TAG, "error report failed: ${error.javaClass.simpleName}")
        }
    }
}
