/*
 * Turns failures into BLS error reports. reportException drops network noise and tags the
 * throwable's class, and reportError and reportWithExtras prepend network info and redact. Every
 * path ends in uploadReport, which first tries to log a trimmed summary to Diagnostics and then
 * sends the full report as JSON to dumate-app-error-report.
 */
package app.report

import android.content.Context
import app.network.diagnostics.NetworkErrorReporter
import network.NetworkNoiseFilter
import com.baidu.dumate.bls.ErrorReport
import com.baidu.dumate.diagnostics.DiagnosticIdentity
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.diagnostics.LogCategory
import com.baidu.tzeditor.base.utils.AppLogger

object ErrorReporter {

    /**
     * Logs a compact summary as a BEHAVIOR event. The record parameter defaults to
     * Diagnostics.logEvent and can be replaced, and runCatching swallows any failure so logging
     * cannot stop the upload that follows.
     */
    fun recordError(
        report: ErrorReport,
        identity: DiagnosticIdentity?,
        record: (
            category: LogCategory,
            event: String,
            footprintType: String?,
            metadata: Map<String, String>,
            identity: DiagnosticIdentity?,
        ) -> Unit = { category, event, footprintType, metadata, recordIdentity ->
            Diagnostics.logEvent(category, event, footprintType, metadata, recordIdentity)
        },
    ) {
        runCatching {
            record(
                LogCategory.BEHAVIOR,
                "bls_error_report",
                null,
                buildMap {
                    // Type and subtype are cut to 64 characters and the message to 2048. The extra
                    // data is left out and only its size is logged, so three entries give
                    // extra_data_count "3".
                    put("err_type", report.errType.take(64))
                    put("err_subtype", report.errSubtype.take(64))
                    put("extra_data_count", report.errExtraData.size.toString())
                    put("extra_data_omitted", "true")
                    report.errMsg?.let { put("err_msg", it.take(2048)) }
                },
                identity,
            )
        }
    }

    fun uploadReport(context: Context, report: ErrorReport, userDomainId: String) {
        // If reading the current identity fails, the value becomes null and the report still goes
        // ahead.
        val identity = runCatching { Diagnostics.currentIdentity() }.getOrNull()
        recordError(report, identity)
        val fields = BlsReporter.buildCommonFields(context, userDomainId)
        fields["err_type"] = report.errType
        fields["err_subtype"] = report.errSubtype
        fields["err_msg"] = report.errMsg
        fields["err_extra_data"] = report.errExtraData
        val body = BlsReporter.gson.toJson(fields)
        BlsReporter.reportAsync("dumate-app-error-report", body)
    }

    fun reportException(
        context: Context,
        errType: String,
        errSubtype: String,
        msg: String?,
        throwable: Throwable?,
        extraData: Map<String, Any?> = emptyMap(),
        userDomainId: String = "",
    ) {
        // A throwable judged noise by NetworkNoiseFilter is only logged locally and produces no
        // report.
        if (NetworkNoiseFilter.isNoise(throwable)) {
            AppLogger.info(
                "ErrorReporter",
                "Error report skipped (network noise): ${throwable?.javaClass?.simpleName} ${throwable?.message}",
            )
            return
        }
        var allExtra = extraData
        if (throwable != null) {
            // A caller's own exceptionClass key is replaced by the throwable's simple class name.
            allExtra = allExtra + ("exceptionClass" to throwable.javaClass.simpleName)
        }
        reportWithExtras(context, errType, errSubtype, msg, allExtra, userDomainId)
    }

    /** A request failure reported under its endpoint and path (ApiClient's HTTP errors). */
    fun reportError(context: Context, endpoint: String, path: String, msg: String?, extraData: Map<String, Any?>) {
        reportWithExtras(context, endpoint, path, msg, extraData)
    }

    fun reportWithExtras(
        context: Context,
        errType: String,
        errSubtype: String,
        msg: String?,
        extraData: Map<String, Any?> = emptyMap(),
        userDomainId: String = "",
    ) {
        // Network info comes first in the sum, so a key also present in extraData keeps the
        // caller's value.
        val networkInfo = NetworkErrorReporter.collectNetworkInfo(context, errType)
        val safeExtra = BlsReporter.redactExtraData(networkInfo + extraData)
        uploadReport(context, ErrorReport(errType, errSubtype, msg, safeExtra), userDomainId)
    }
}
