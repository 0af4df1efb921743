/*
 * Takes remote diagnostic-log request envelopes, reserves a receipt for each, runs a log export
 * and upload, and stores and delivers the outcome. Callers push envelopes through submitEnvelope
 * and message IDs through enqueueMessageId. One loop coroutine started in init drains the bounded
 * inbound channel and the conflated flush signal, so items and flushes are handled one at a time.
 * Each item keeps the epoch read at submission, and cancelInFlight or close raise that epoch, so
 * work still tied to the old value stops and is stored as interrupted.
 */
package com.baidu.dumate.diagnostics

import java.io.Closeable
import java.io.File
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class DiagnosticExportQueue(
    receiptsDir: File,
    private val environment: LogExporter,
    private val clock: () -> Long = System::currentTimeMillis,
    private val timeoutMillis: Long = 150_000L,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : Closeable {
    companion object {
        /**
         * Lives in the companion object, so every instance shares it and at most one owning export
         * runs per process; only the owning runExport's finally block unlocks it.
         */
        private val exportLock = Mutex()
    }

    private data class Inbound(
        val json: String,
        val identity: DiagnosticIdentity,
        val epoch: Long,
        val receivedAt: Long,
    )

    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val receiptStore = ExportReceiptStore(receiptsDir, clock)
    private val closed = AtomicBoolean(false)
    /**
     * Raised by close and cancelInFlight; any item or flush whose saved value differs is treated
     * as stale.
     */
    private val epoch = AtomicLong(0L)
    /**
     * Counts characters of queued envelope JSON, not encoded bytes; it is added on submit and
     * removed when the loop dequeues the item.
     */
    private val pendingBytes = AtomicInteger(0)
    /**
     * Capacity 16, so trySend fails when full and submitEnvelope drops the envelope.
     */
    private val inbound = Channel<Inbound>(16)
    /**
     * Conflated, so several signals sent before the loop wakes lead to a single flushPending call.
     */
    private val flushSignal = Channel<Unit>(Channel.CONFLATED)
    /**
     * Set only by requestFlush; a signal from enqueueMessageId alone acknowledges IDs without
     * delivering ready receipts.
     */
    private val flushPending = AtomicBoolean(false)
    private val pendingMessageIds = ArrayDeque<String>()
    private val uploadJob = AtomicReference<Job?>(null)
    private val receiptJob = AtomicReference<Job?>(null)
    private val retryJob = AtomicReference<Job?>(null)

    init {
        require(timeoutMillis > 0L)
        scope.launch {
            // Runs until close cancels the channels and scope; receiving from a cancelled channel
            // throws and ends the loop.
            while (true) {
                select<Unit> {
                    inbound.onReceive { item ->
                        pendingBytes.addAndGet(-item.json.length)
                        if (isIdentityCurrent(item.identity, item.epoch)) processInbound(item)
                    }
                    flushSignal.onReceive { flushPending() }
                }
            }
        }
    }

    override fun close() {
        if (!closed.compareAndSet(false, true)) return
        epoch.incrementAndGet()
        uploadJob.get()?.cancel()
        receiptJob.get()?.cancel()
        retryJob.get()?.cancel()
        inbound.cancel()
        flushSignal.cancel()
        synchronized(pendingMessageIds) { pendingMessageIds.clear() }
        scope.cancel()
    }

    private suspend fun processInbound(item: Inbound) {
        // Ignored ends with no reply, while Rejected still carries a request, so it gets a receipt
        // holding the parse error.
        val parsed = RemoteRequestParser.instance.parseRemoteRequest(item.json, item.identity, item.receivedAt)
        val request = when (parsed) {
            RemoteRequestParser.ParseResult.Ignored -> return
            is RemoteRequestParser.ParseResult.Valid -> parsed.request
            is RemoteRequestParser.ParseResult.Rejected -> parsed.request
        }
        val failure = (parsed as? RemoteRequestParser.ParseResult.Rejected)?.error
        if (!isIdentityCurrent(item.identity, item.epoch)) return
        // Rejected means no receipt could be reserved (503 reply), Existing is a repeat of a known
        // request, and Inserted is new work.
        when (val reserved = receiptStore.reserveReceipt(request, item.identity)) {
            ExportReceiptStore.ReceiptResult.Rejected -> replyWithResponse(request, item, ExportResult.failure("mobile_log_export_unavailable", 503))
            is ExportReceiptStore.ReceiptResult.Existing -> {
                val receipt = reserved.receipt
                // A known key with a different request or identity gets 400; a match with no
                // result yet gets nothing, since the running export will deliver it.
                if (!receipt.matchesRequest(request, item.identity)) {
                    replyWithResponse(request, item, ExportResult.failure("invalid_payload", 400))
                } else if (receipt.result != null) deliverReceipt(receipt, item.identity, item.epoch)
            }
            is ExportReceiptStore.ReceiptResult.Inserted -> {
                val receipt = reserved.receipt
                if (failure != null) {
                    receiptStore.attachResult(receipt.key, ExportResult.failure(failure.code, failure.status))?.let {
                        deliverReceipt(it, item.identity, item.epoch)
                    }
                    return
                }
                if (!isIdentityCurrent(item.identity, item.epoch)) {
                    receiptStore.attachResult(receipt.key, ExportResult.failure("mobile_log_export_interrupted"))
                    return
                }
                // tryLock does not suspend; failing means another export owns the flight.
                if (!exportLock.tryLock()) {
                    // Another export holds the lock; this run only records a busy result.
                    val job = scope.async(start = CoroutineStart.LAZY) { runExport(request, receipt, item, ownsFlight = false) }
                    receiptJob.set(job)
                    if (!isIdentityCurrent(item.identity, item.epoch)) job.cancel()
                    try {
                        job.await()
                    } catch (e: CancellationException) {
                        // NonCancellable lets the store write finish even though this coroutine is
                        // being cancelled.
                        withContext(NonCancellable) {
                            receiptStore.attachResult(receipt.key, ExportResult.failure("mobile_log_export_interrupted"))
                        }
                    } finally {
                        receiptJob.compareAndSet(job, null)
                    }
                    return
                }
                lateinit var job: Job
                // ATOMIC start makes the body begin even if cancelled at once, so runExport's
                // finally still unlocks the lock taken by tryLock.
                job = scope.launch(start = CoroutineStart.ATOMIC) {
                    runExport(request, receipt, item, ownsFlight = true)
                }
                uploadJob.set(job)
                // compareAndSet clears the slot only if a later export has not already replaced
                // it.
                job.invokeOnCompletion { uploadJob.compareAndSet(job, null) }
                if (!isIdentityCurrent(item.identity, item.epoch)) job.cancel()
            }
        }
    }

    private suspend fun runExport(
        request: RemoteLogRequest,
        receipt: ExportReceiptStore.Receipt,
        item: Inbound,
        ownsFlight: Boolean,
    ) {
        var archive: File? = null
        // Stays as the stored result when a non-Exception Throwable escapes.
        var result = ExportResult.failure("mobile_log_export_interrupted")
        var error: Throwable? = null
        try {
            result = withTimeout(timeoutMillis) {
                checkCurrent(item)
                environment.sendResponse(request, item.identity)
                checkCurrent(item)
                // A non-owner still sends the response, then records busy 409 without exporting.
                if (!ownsFlight) return@withTimeout ExportResult.failure("busy", 409)
                val fileId = UUID.randomUUID().toString()
                archive = environment.exportLogs(
                    LogExportOptions(request.recentHours, request.dumpDirs),
                    item.identity,
                    fileId,
                )
                checkCurrent(item)
                val url = environment.uploadLog(requireNotNull(archive), item.identity, fileId)
                checkCurrent(item)
                // A blank URL or one of 1025 or more characters becomes an upload failure.
                if (url.isBlank() || url.length > 1024) throw ExportException("mobile_log_upload_failed")
                ExportResult(200, url)
            }
        } catch (e: TimeoutCancellationException) {
            result = ExportResult.failure("mobile_log_export_timeout", 504)
        } catch (e: CancellationException) {
            result = ExportResult.failure("mobile_log_export_interrupted")
        } catch (exception: ExportException) {
            result = ExportResult.failure(exception.code, exception.status)
        } catch (e: Exception) {
            result = ExportResult.failure("mobile_log_export_failed")
        } catch (throwable: Throwable) {
            // Kept so the result is stored and the lock released first, then rethrown at the end.
            error = throwable
        } finally {
            // Store the outcome and release the export lock even when cancelled.
            withContext(NonCancellable) {
                try {
                    // If the epoch or identity changed during the run, a success is overwritten
                    // with interrupted.
                    if (!isIdentityCurrent(item.identity, item.epoch)) result = ExportResult.failure("mobile_log_export_interrupted")
                    receiptStore.attachResult(receipt.key, result)?.let {
                        deliverReceipt(it, item.identity, item.epoch)
                    }
                } finally {
                    // Only the owner holds the lock; cleanup errors are swallowed so unlock always
                    // runs.
                    if (ownsFlight) {
                        try {
                            environment.cleanUp(archive)
                        } catch (e: Exception) {
                        }
                        exportLock.unlock()
                    }
                }
            }
        }
        error?.let { throw it }
    }

    private suspend fun checkCurrent(item: Inbound) {
        coroutineContext.ensureActive()
        // Throwing CancellationException sends a stale identity to the interrupted branch of
        // runExport.
        if (!isIdentityCurrent(item.identity, item.epoch)) throw CancellationException("Diagnostic identity changed")
    }

    private fun deliverReceipt(receipt: ExportReceiptStore.Receipt, identity: DiagnosticIdentity, epoch: Long) {
        // Receipts that belong to another identity are not delivered.
        if (!receipt.matchesIdentity(identity)) return
        persistReceipt(receipt.toExportJson(), identity, epoch)
    }

    private fun persistReceipt(json: String, identity: DiagnosticIdentity, epoch: Long) {
        try {
            // Runs only while the identity is current and authorized; exceptions are swallowed so
            // delivery never fails the caller.
            if (isIdentityCurrent(identity, epoch) && environment.isAuthorized(identity)) {
                environment.isRequestValid(json, identity)
            }
        } catch (e: Exception) {
        }
    }

    private fun replyWithResponse(request: RemoteLogRequest, item: Inbound, result: ExportResult) {
        val messageId = request.requestId
        val correlationId = request.commandId
        val fingerprint = request.sourceJson
        val deviceId = item.identity.fingerprint
        // A fresh random response ID is used on each reply, even for the same request.
        val responseId = UUID.randomUUID().toString()
        persistReceipt(RemoteRequestParser.instance.buildControlResponse(messageId, correlationId, fingerprint, deviceId, responseId, result), item.identity, item.epoch)
    }

    private fun isIdentityCurrent(identity: DiagnosticIdentity, expectedEpoch: Long): Boolean {
        // False after close, after any epoch change, or when the environment reports no identity.
        if (closed.get() || epoch.get() != expectedEpoch) return false
        val current = environment.identity() ?: return false
        return current.deviceId == identity.deviceId &&
            current.userId == identity.userId &&
            current.fingerprint == identity.fingerprint
    }

    fun enqueueMessageId(messageId: String) {
        // IDs over 128 characters are dropped, and past 256 queued IDs new ones are dropped
        // silently.
        if (closed.get() || messageId.length > 128) return
        synchronized(pendingMessageIds) {
            if (pendingMessageIds.size < 256) pendingMessageIds.addLast(messageId)
        }
        flushSignal.trySend(Unit)
    }

    fun submitEnvelope(envelopeJson: String, identity: DiagnosticIdentity) {
        // Each envelope is capped at 65536 characters and the queue at 262144 in total: four
        // maximal envelopes fit and a fifth is refused.
        if (closed.get() || envelopeJson.length > 65536) return
        if (pendingBytes.addAndGet(envelopeJson.length) > 262144) {
            pendingBytes.addAndGet(-envelopeJson.length)
            return
        }
        // The epoch read here is what later staleness checks compare against.
        val accepted = inbound.trySend(Inbound(envelopeJson, identity, epoch.get(), clock())).isSuccess
        if (!accepted) pendingBytes.addAndGet(-envelopeJson.length)
    }

    fun requestFlush() {
        if (closed.get()) return
        flushPending.set(true)
        flushSignal.trySend(Unit)
    }

    fun cancelInFlight() {
        // Unlike close, the queue stays open; the flush afterwards redelivers ready receipts under
        // the new epoch.
        epoch.incrementAndGet()
        uploadJob.get()?.cancel()
        receiptJob.get()?.cancel()
        retryJob.get()?.cancel()
        requestFlush()
    }

    private fun flushPending() {
        // With no identity the queued IDs stay for a later flush.
        val identity = environment.identity() ?: return
        val epoch = epoch.get()
        val ids = synchronized(pendingMessageIds) {
            // Copied and cleared under the lock so enqueueMessageId can keep adding during the
            // flush.
            ArrayList(pendingMessageIds).also { pendingMessageIds.clear() }
        }
        ids.forEach { messageId ->
            if (!isIdentityCurrent(identity, epoch)) return
            receiptStore.acknowledge(messageId, identity)
        }
        // getAndSet clears the flag, so one requestFlush triggers one delivery pass.
        if (flushPending.getAndSet(false)) {
            receiptStore.getReadyReceipts(identity).forEach { receipt ->
                if (!isIdentityCurrent(identity, epoch)) return
                deliverReceipt(receipt, identity, epoch)
            }
        }
    }
}
