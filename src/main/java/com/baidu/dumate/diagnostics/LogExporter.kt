/*
 * Declares the diagnostic log operations: suspending calls that export logs into a File, upload a
 * file and return a String, and send a response for a RemoteLogRequest, plus identity,
 * authorization, request-validity and file cleanup calls.
 */
package com.baidu.dumate.diagnostics

import java.io.File
import java.io.IOException

interface LogExporter {
    suspend fun exportLogs(
        options: LogExportOptions,
        identity: DiagnosticIdentity,
        requestId: String
    ): File

    suspend fun uploadLog(file: File, identity: DiagnosticIdentity, requestId: String): String
    @Throws(IOException::class)
    suspend fun sendResponse(request: RemoteLogRequest, identity: DiagnosticIdentity)
    fun isAuthorized(identity: DiagnosticIdentity): Boolean
    fun identity(): DiagnosticIdentity
    fun isRequestValid(requestId: String, identity: DiagnosticIdentity?): Boolean
    fun cleanUp(file: File?)
}
