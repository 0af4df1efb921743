package com.baidu.dumate.diagnostics

import android.net.Uri
import com.baidu.dumate.bos.BosUploader
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * What [DiagnosticExportQueue] runs a desktop's export request against: the hub's log store for
 * the archive, and the WWS connection (through [Diagnostics]) for the answers.
 */
internal object DesktopLogExporter : LogExporter {

    override suspend fun exportLogs(options: LogExportOptions, identity: DiagnosticIdentity, requestId: String): File {
        val context = DiagnosticsHub.appContext ?: throw ExportException("mobile_log_export_unavailable", 503)
        val store = DiagnosticsHub.store ?: throw ExportException("mobile_log_export_unavailable", 503)
        val dir = File(context.cacheDir, "diagnostic_export/$requestId").apply { mkdirs() }
        val snapshots = store.snapshotRecent(identity.scope, options.recentHours, dir)
        // The archive holds one file per category under the category's own name, empty when the
        // scope logged nothing there.
        val files = LogCategory.values().map { category ->
            val target = File(dir, category.fileName)
            snapshots.firstOrNull { it.name.endsWith("-${category.segmentPrefix}.log") }?.renameTo(target) ?: target.writeText("")
            target
        }
        val archive = File(dir.parentFile, "$requestId.tar.gz")
        LogArchiver().archiveFiles(files, archive)
        dir.deleteRecursively()
        return archive
    }

    /**
     * The archive goes to the object store the app's STS credentials name; its presigned URL is the log's address
     * (null, as from a failed presign, answers blank: the queue counts that as a failed upload).
     */
    override suspend fun uploadLog(file: File, identity: DiagnosticIdentity, requestId: String): String {
        val context = DiagnosticsHub.appContext ?: throw ExportException("mobile_log_upload_failed")
        val upload = try {
            BosUploader(context.contentResolver).uploadFile(Uri.fromFile(file), file.name) {}
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ExportException("mobile_log_upload_failed")
        }
        return BosUploader.presignUrl(upload.objectKey).orEmpty()
    }

    /** Nothing is sent before the result: the result goes out as the request's receipt. */
    @Throws(IOException::class)
    override suspend fun sendResponse(request: RemoteLogRequest, identity: DiagnosticIdentity) = Unit

    override fun isAuthorized(identity: DiagnosticIdentity): Boolean = Diagnostics.isCurrentIdentity(identity)

    override fun identity(): DiagnosticIdentity = Diagnostics.currentIdentity() ?: throw IllegalStateException("diagnostics_not_started")

    /** Delivers a receipt's response over the connection; true once it was handed to the socket. */
    override fun isRequestValid(requestId: String, identity: DiagnosticIdentity?): Boolean =
        identity != null && Diagnostics.sendResponse(requestId, identity)

    override fun cleanUp(file: File?) {
        file?.delete()
    }
}
