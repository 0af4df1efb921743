package com.baidu.dumate.diagnostics

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class DiagnosticLogStore @JvmOverloads constructor(
    context: Context,
    private val limits: DiagnosticLogLimits = DiagnosticLogLimits.DEFAULT,
    private val now: () -> Long = System::currentTimeMillis,
    private val deleteFile: (File) -> Boolean = { it.delete() },
) {

    private val appContext = context.applicationContext
    private val rootDir = File(appContext.filesDir, ROOT_DIR)

    suspend fun ensureLayout() {
        coroutineContext.ensureActive()
        check(rootDir.isDirectory || rootDir.mkdirs()) { "log_directory_failed" }
        workers.forEach { worker ->
            val directory = worker.optionalDirectory()
            if (directory != null) {
                val target = File(rootDir, worker.category.directoryName)
                // An existing category directory must resolve to exactly rootDir/directoryName.
                check(directory.absoluteFile == target.absoluteFile) { "category_directory_conflict" }
            }
        }
    }

    suspend fun writeFlutterAndNative(request: DiagnosticLogWriteRequest) {
        val flutter = CompletableDeferred<Unit>()
        val native = CompletableDeferred<Unit>()
        val flutterRequest = WriteRequest(
            category = LogCategory.FLUTTER,
            payload = WriteRequest.Payload(request.flutterText),
            completion = flutter,
        )
        val nativeRequest = WriteRequest(
            category = LogCategory.NATIVE,
            payload = WriteRequest.Payload(request.nativeText),
            completion = native,
        )
        workerFor(LogCategory.FLUTTER).writeChannel.send(flutterRequest)
        coroutineContext.ensureActive()
        workerFor(LogCategory.NATIVE).writeChannel.send(nativeRequest)
        try {
            awaitBarriers(listOf(Barrier(flutterRequest, flutter), Barrier(nativeRequest, native)))
            coroutineContext.ensureActive()
        } catch (_: CancellationException) {
            // Cancellation during the wait repairs the pair for this scope before rethrowing.
            repairPair(request.scopeId)
            throw CancellationException("process_restart_or_cancel")
        }
    }

    suspend fun createDesktopSnapshot(termId: Long): DesktopLogSnapshot {
        val scope = termId.toString()
        val destination = File(File(rootDir, "snapshots"), scope)
        return DesktopLogSnapshot(collectSnapshot(destination) { termId..termId }, destination)
    }

    suspend fun createRetentionSnapshot(tempSnapshotDirectory: File): RetentionLogSnapshot =
        RetentionLogSnapshot(collectSnapshot(tempSnapshotDirectory) { Long.MIN_VALUE..Long.MAX_VALUE })

    private suspend fun collectSnapshot(destination: File, timeRange: () -> LongRange): List<File> {
        val scope = destination.name
        val tickets = LogCategory.values().map { SnapshotTicket() }
        val created = ArrayList<File>()
        var barriers: List<CompletableDeferred<Unit>>? = null
        try {
            return withContext(Dispatchers.IO) {
                currentCoroutineContext().ensureActive()
                val directory = destination.canonicalFile
                val root = rootDir.canonicalFile
                // The snapshot must not be placed inside the live log tree.
                require(directory != root && !directory.path.startsWith(root.path + File.separator))
                if (!directory.isDirectory && !directory.mkdirs()) {
                    throw IOException("snapshot_directory_failed")
                }
                // A destination that differs from its canonical form, such as one using a symlink
                // or "..", is rejected even after the directory has been created.
                if (destination.absoluteFile != directory) {
                    throw IOException("snapshot_path_unsafe")
                }
                val requests = workers.map { worker ->
                    WriteRequest(
                        category = worker.category,
                        completion = CompletableDeferred(),
                        onBarrier = {
                            val segments = snapshotSegments(worker, scope)
                            tickets[worker.category.ordinal].fill(segments, segments.size)
                        },
                    )
                }
                // If any barrier request fails or is cancelled, all tickets are closed, not just
                // that category's.
                requests.forEach { request ->
                    request.completion!!.invokeOnCompletion { e ->
                        if (e != null) {
                            tickets.forEach { it.close() }
                        }
                    }
                }
                barriers = enqueueBarriers(requests)
                awaitSnapshotBarriers(barriers!!)

                val range = timeRange()
                val segments = tickets.flatMap { it.segments }
                var writtenTotal = 0L
                for (category in LogCategory.values()) {
                    currentCoroutineContext().ensureActive()
                    val file = File(directory, category.fileName)
                    // An existing file is never overwritten. A file is added to created only after
                    // this succeeds, so the catch never deletes files from an earlier snapshot.
                    if (!file.createNewFile()) {
                        throw IOException("snapshot_exists")
                    }
                    created.add(file)
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                    // A fixed UTC+8 zone is used, so timestamps do not depend on the device's time
                    // zone.
                    format.timeZone = TimeZone.getTimeZone("GMT+08:00")
                    val categorySegments = segments.filter { it.category == category }
                    var categoryBytes = 0L
                    for (segment in categorySegments) {
                        // First pass only counts bytes. Each segment is read twice, so its source
                        // stays open until after the second pass.
                        readSegment(segment, range.first, range.last, format) { categoryBytes += it.size }
                    }
                    // Only the newest part of each category that fits the per-category limit is written.
                    var remaining = categoryBytes
                    FileOutputStream(file).buffered().use { sink ->
                        for (segment in categorySegments) {
                            readSegment(segment, range.first, range.last, format) { bytes ->
                                val skip = remaining > limits.maxCategorySnapshotBytes
                                remaining -= bytes.size
                                if (!skip) {
                                    // The overall limit covers all categories together. Going over
                                    // it fails the whole snapshot and does not truncate; the catch
                                    // then deletes the files already written.
                                    if (bytes.size > limits.maxSnapshotBytes - writtenTotal) {
                                        throw IOException("snapshot_too_large")
                                    }
                                    sink.write(bytes)
                                    writtenTotal += bytes.size
                                }
                            }
                            segment.source.close()
                        }
                    }
                }
                created.toList()
            }
        } catch (e: Throwable) {
            created.forEach { deleteFile(it) }
            throw e
        } finally {
            // Every barrier is completed on success and on failure alike. Calling complete on one
            // that is already completed has no effect.
            barriers?.forEach { it.complete(Unit) }
        }
    }

}
