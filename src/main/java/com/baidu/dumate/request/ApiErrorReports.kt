package com.baidu.dumate.request

import android.util.Log
import app.report.ErrorReporter
import com.baidu.dumate.BuildConfig
import com.baidu.dumate.DuMateApplication
import com.google.gson.JsonParser
import okhttp3.Request

/** Which backend a request went to, as error reports name it. */
object ErrorEndpoint {
    const val DUMATE = "dumate"
    const val NONGJIANG = "nongjiang"
}

object ErrorCategory {
    const val NETWORK = "network"
}

object ErrorContext {
    const val NO_HTTP_CODE = -1
}

/** Every ApiClient path goes to the app's own backend. */
@Suppress("UNUSED_PARAMETER")
internal fun classifyEndpoint(path: String?): String = ErrorEndpoint.DUMATE

/** The path without its query, for reports. */
internal fun endpointDiagnosticPath(path: String?): String = path?.substringBefore('?').orEmpty()

internal fun logRequestDiagnostics(path: String, request: Request, method: String) {
    if (BuildConfig.DEBUG) Log.d("ApiClient", "$method $path -> ${request.url}")
}

/** No HTTP error here is produced by the client itself, so every one is reported. */
@Suppress("UNUSED_PARAMETER")
internal fun shouldSkipGenericHttpReport(code: Int, path: String?, truncatedBody: String): Boolean = false

internal fun reportRequestFailureContext(
    exception: Exception,
    category: String,
    path: String?,
    endpoint: String,
    message: String,
    httpCode: Int,
) {
    ErrorReporter.reportException(
        DuMateApplication.getContext(), endpoint, category, message, exception,
        mapOf("path" to endpointDiagnosticPath(path), "http_code" to httpCode),
    )
}

@Suppress("UNUSED_PARAMETER")
internal fun reportHttpErrorContext(
    exception: HttpException,
    code: Int,
    path: String?,
    endpoint: String,
    truncatedBody: String,
    trace: Map<String, String>,
    contentLength: Long?,
    responseBodyLength: Int,
    diagnostic: Any?,
) {
    ErrorReporter.reportWithExtras(
        DuMateApplication.getContext(), endpoint, "http_error", exception.message,
        mapOf(
            "path" to endpointDiagnosticPath(path),
            "http_code" to code,
            "response_body" to truncatedBody,
            "content_length" to contentLength,
            "response_body_length" to responseBodyLength,
        ) + trace,
    )
}

/** An application error carried in an error response body: {"code": ..., "message": ...}. */
class AppError(val code: String, val message: String?)

object AppErrorParser {
    /** Null when the body is not a JSON object with a code. */
    fun parseAppError(body: String): AppError? = runCatching {
        val obj = JsonParser.parseString(body).asJsonObject
        val code = obj.get("code")?.takeIf { !it.isJsonNull }?.asString ?: return null
        AppError(code, obj.get("message")?.takeIf { !it.isJsonNull }?.asString)
    }.getOrNull()
}

internal class AppErrorReport(
    private val path: String,
    private val endpoint: String,
    private val httpCode: Int,
    private val error: AppError,
) {
    fun report() {
        ErrorReporter.reportWithExtras(
            DuMateApplication.getContext(), endpoint, "app_error", error.message,
            mapOf("path" to endpointDiagnosticPath(path), "http_code" to httpCode, "app_code" to error.code),
        )
    }
}

internal fun appErrorFrom(path: String, endpoint: String, httpCode: Int, error: AppError) =
    AppErrorReport(path, endpoint, httpCode, error)
