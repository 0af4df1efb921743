/*
 * Stores diagnostic events as JSON lines in per-scope segment files under root, with one worker
 * coroutine per log category. tryLog and writeEvent build a bounded, size-checked RawEvent and
 * push a WriteRequest onto a queue guarded by lock; the category's worker drains it, prunes
 * expired segments, evicts the oldest segments to stay within byte and segment quotas, and appends
 * and syncs each record. A snapshot sends one control request to every worker so segment streams
 * are opened between writes, then replays the records in a time range into one file per category.
 * close stops intake; each worker finishes what is queued and fails anything left with
 * store_closed, and awaitStartup reports whether every worker prepared its storage.
 */
package com.baidu.dumate.diagnostics

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex

/**
 * dispatchers are matched to workers by index and must number one per LogCategory; with
 * useDedicatedThreads each must be an ExecutorCoroutineDispatcher and is closed when its worker
 * ends. Eviction goes through deleteFile and expiry through clock, not File.delete or the system
 * time.
 */
internal class DiagnosticLogStore(
    private val root: File,
    private val config: Config,
    dispatchers: List<CoroutineDispatcher>,
    private val deleteFile: (File) -> Boolean,
    private val clock: () -> Long,
    private val useDedicatedThreads: Boolean
) : Closeable {
    /**
     * Every default equals the upper bound its init check allows, so a Config can only lower
     * limits, and zero or negative values throw IllegalArgumentException.
     */
    data class Config(
        val sseBytes: Long = 50_000_000L,
        val wssBytes: Long = 50_000_000L,
        val behaviorBytes: Long = 50_000_000L,
        val segmentBytes: Long = 2_097_152L,
        val retentionMillis: Long = 604_800_000L,
        val queueBytes: Long = 4_194_304L,
        val queueEntries: Int = 1024,
        val controlEntries: Int = 16,
        val maxEventBytes: Int = 262_144,
        val maxSegments: Int = 128,
        val maxSnapshotHandles: Int = 128,
        val snapshotBytes: Long = 150_000_000L,
        val snapshotFileBytes: Long = 50_000_000L
    ) {
        init {
            require(sseBytes in 1..50_000_000L)
            require(wssBytes in 1..50_000_000L)
            require(behaviorBytes in 1..50_000_000L)
            require(segmentBytes in 1..2_097_152L && retentionMillis in 1..604_800_000L)
            require(queueBytes in 1..4_194_304L && queueEntries in 1..1024 && controlEntries in 1..16)
            require(maxEventBytes in 1..262_144 && maxSegments in 1..128 && maxSnapshotHandles in 1..128)
            require(snapshotBytes in 1..150_000_000L && snapshotFileBytes in 1..50_000_000L)
        }

        /**
         * Per-category byte quota, used for eviction, for the single-record size check and for the
         * snapshot source check.
         */
        fun categoryBytes(category: LogCategory): Long = when (category) {
            LogCategory.SSE -> sseBytes
            LogCategory.WSS -> wssBytes
            LogCategory.BEHAVIOR -> behaviorBytes
        }
    }

    /**
     * created is both the timestamp in the file name and the key for retention and ordering; bytes
     * is reset to the real file length after every append attempt.
     */
    data class Segment(val scope: String, val category: LogCategory, val file: File, val created: Long, var bytes: Long)
    /**
     * Per-worker counters; every mutation in the shown code happens on the owning worker's
     * coroutine, without lock.
     */
    class WriteStats {
        var writes = 0L
        var dropped = 0L
        var expired = 0L
        var omitted = 0L
        var evictions = 0L
        var evictionRefusals = 0L
        var bytesEvicted = 0L
        var lastWriteTime = 0L
    }

    /**
     * cost is the queue-memory charge estimated in buildRawEvent, not the written size.
     */
    private data class RawEvent(val scope: String, val category: LogCategory, val event: String, val payload: String?, val metadata: Map<String,String>, val timestamp: Long, val omitted: Boolean, val cost: Long)
    /**
     * Equality compares the stream by identity; bytes is the segment length captured when it was
     * opened, and LimitedInputStream reads no further.
     */
    class Source(val category: LogCategory, val input: FileInputStream, val bytes: Long) {
        override fun equals(other: Any?) = other is Source && category == other.category && input == other.input && bytes == other.bytes
        override fun hashCode() = 31 * (31 * category.hashCode() + input.hashCode()) + bytes.hashCode()
        override fun toString() = "Source(category=$category, input=$input, bytes=$bytes)"
    }
    /**
     * release returns the reserved handle count to openSnapshots. A worker that adds sources after
     * close gets its streams closed and its count released at once, so late additions are not kept
     * open. close runs at most once.
     */
    class SnapshotHandle(private val release: (Int) -> Unit) : Closeable {
        private val lock = Any(); private var released = false; private val sources = mutableListOf<Source>(); private var pendingReleases = 0
        fun addSources(values: List<Source>, count: Int) { synchronized(lock) {
            if (released) { values.forEach { it.input.closeQuietly() }; release(count) } else { sources.addAll(values); pendingReleases += count }
        } }
        fun copySources(): List<Source> = synchronized(lock) { if (released) throw IOException("snapshot_unavailable"); sources.toList() }
        override fun close() { synchronized(lock) { if (released) return; released = true; sources.forEach { it.input.closeQuietly() }; sources.clear(); if (pendingReleases != 0) release(pendingReleases); pendingReleases = 0 } }
        private fun FileInputStream.closeQuietly() { try { close() } catch (ex: IOException) {} }
    }
    /**
     * A request either writes event or, with a null event, only runs afterWrite. Every request
     * built here keeps durable true, so snapshot requests also fail on a worker whose storage did
     * not prepare. Awaited requests count toward pendingControl instead of pendingEvents.
     */
    private class WriteRequest(val category: LogCategory, val event: RawEvent? = null, val completion: CompletableDeferred<Unit>? = null, val durable: Boolean = true, val afterWrite: (() -> Unit)? = null) {
        val cost get() = event?.cost ?: 512L
        val awaited get() = completion != null
    }

    /**
     * Guarded by lock; pendingCount rises on acceptance and falls on dequeue or displacement.
     */
    private class CategoryCounters {
        var accepted = 0L; var rejected = 0L; var pendingBytes = 0L; var pendingCount = 0
    }
    /**
     * queue is guarded by the outer lock; the rest is touched only by this worker's coroutine.
     * wakeup is conflated, so many sends collapse into one wake and the worker then drains its
     * whole queue.
     */
    private class CategoryWorker(val category: LogCategory) {
        val queue = ArrayDeque<WriteRequest>(); val wakeup = Channel<Unit>(Channel.CONFLATED); val segments = mutableListOf<Segment>(); val segmentsByScope = HashMap<String, Segment>(); val stats = WriteStats(); val eventBuilder = DiagnosticsSanitizer(); val gson = Gson(); var latestTimestamp = Long.MIN_VALUE
        var storageReady = false
    }
    /**
     * Guards the pending totals, openSnapshots, storageFaults, every worker queue and the category
     * counters.
     */
    private val lock = Any()
    /**
     * Sum of cost over all queued requests of every category, capped by queueBytes.
     */
    private var pendingBytes = 0L
    /**
     * Queued unawaited requests (capped by queueEntries); pendingControl counts awaited ones
     * (capped by controlEntries).
     */
    private var pendingEvents = 0
    private var pendingControl = 0
    /**
     * Streams held by snapshots across all categories, capped by maxSnapshotHandles.
     */
    private var openSnapshots = 0
    /**
     * Volatile because runWorker reads it outside lock.
     */
    @Volatile private var closed = false
    private var storageFaults = 0L
    /**
     * Indexed by ordinal; enqueue looks workers up as workers[category.ordinal].
     */
    private val workers = LogCategory.values().map(::CategoryWorker)
    private val countersByCategory = LogCategory.values().associateWith { CategoryCounters() }
    /**
     * snapshotMutex is only tried, never waited on, so a second concurrent snapshot fails fast;
     * the supervisor completes when workersRunning falls to zero.
     */
    private val supervisor = SupervisorJob(); private val scope = CoroutineScope(supervisor); private val startupSignal = CompletableDeferred<Unit>(); private val readyWorkers = AtomicInteger(0); private val snapshotMutex = Mutex(); private val workerJobs = mutableListOf<Job>(); private val executors = if (useDedicatedThreads) dispatchers.map { (it as ExecutorCoroutineDispatcher).executor as ExecutorService } else emptyList(); private val workersRunning = AtomicInteger(workers.size)

    /**
     * Launches workers[i] on dispatchers[i]; when a worker ends its dedicated dispatcher is
     * closed, and the last one to end completes the supervisor.
     */
    init {
        require(dispatchers.size == LogCategory.values().size)
        dispatchers.forEachIndexed { index, dispatcher ->
            val job = scope.launch(dispatcher) { runWorker(workers[index]) }
            workerJobs.add(job)
            job.invokeOnCompletion {
                if (useDedicatedThreads) (dispatcher as ExecutorCoroutineDispatcher).close()
                if (workersRunning.decrementAndGet() == 0) supervisor.complete()
            }
        }
    }

    /**
     * Gives each category its own single daemon thread.
     */
    constructor(root: File, config: Config, deleteFile: (File) -> Boolean, clock: () -> Long) : this(root, config, dedicatedDispatchers(), deleteFile, clock, true)
    constructor(root: File, config: Config = Config()) : this(root, config, { it.delete() }, System::currentTimeMillis)

    /**
     * The full Long range, so every record of the scope is replayed.
     */
    suspend fun snapshotFiles(scope: String, dir: File): List<File> = snapshotFilesInRange(scope, dir) { LongRange(Long.MIN_VALUE, Long.MAX_VALUE) }
    /**
     * The window is [now - recentHours, now], inclusive; e.g. recentHours 2 and now 10_000_000
     * give 2_800_000..10_000_000. The guard clamps the start to Long.MIN_VALUE instead of letting
     * the subtraction wrap.
     */
    suspend fun snapshotRecent(scope: String, recentHours: Int, dir: File): List<File> { require(recentHours > 0); return snapshotFilesInRange(scope, dir) { val now = clock(); val since = TimeUnit.HOURS.toMillis(recentHours.toLong()); LongRange(if (now >= Long.MIN_VALUE + since) now - since else Long.MIN_VALUE, now) } }

    /**
     * Order matters: enqueue one control request per worker, await them so sources are in the
     * handles, copy and replay, then in finally close handles, wait for every request to finish
     * and only then unlock. Waiting before unlocking means no afterWrite of this snapshot can
     * still be running when the next one starts.
     */
    private suspend fun snapshotFilesInRange(scope: String, dir: File, range: () -> LongRange): List<File> {
        requireValidScope(scope)
        if (!snapshotMutex.tryLock()) throw IOException("snapshot_busy")
        val handles = workers.map { SnapshotHandle { release -> synchronized(lock) { openSnapshots -= release } } }
        val files = ArrayList<File>()
        var barriers: List<CompletableDeferred<Unit>>? = null
        try {
            // A failure anywhere deletes every target file created so far, so callers never
            // receive a partial set.
            try { return withContext(Dispatchers.IO) {
                val bounds = range()
                // Each worker opens its sources between writes, so the snapshot sees whole records only.
                val requests = workers.mapIndexed { index, worker ->
                    WriteRequest(worker.category, completion = CompletableDeferred(), afterWrite = {
                        val sources = openSnapshotSources(worker, scope)
                        handles[index].addSources(sources, sources.size)
                    })
                }
                // barriers is kept so finally can wait for the requests even if awaiting them
                // failed or was cancelled.
                val completions = enqueueBatch(requests); barriers = completions
                // Awaits in order; the first failed request, such as snapshot_sources_limit or
                // storage_unavailable, aborts the snapshot.
                awaitAll(completions)
                // Created per snapshot because SimpleDateFormat holds mutable state; times use the
                // JVM default time zone.
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                var total = 0L
                handles.forEach { handle ->
                    val sources = handle.copySources()
                    // No file for a category without segments for the scope; a category whose
                    // segments hold no record in range still gets an empty file.
                    if (sources.isEmpty()) return@forEach
                    // An existing file of this name in dir is overwritten.
                    val target = File(dir, "$scope-${sources.first().category.segmentPrefix}.log")
                    files.add(target)
                    var written = 0L
                    FileOutputStream(target).use { stream ->
                        sources.forEach { source ->
                            replayRange(source, bounds.first, bounds.last, formatter) { bytes ->
                                if (written + bytes.size > config.snapshotFileBytes || total + bytes.size > config.snapshotBytes) throw IOException("snapshot_limit")
                                // Both caps abort the whole snapshot; e.g. with snapshotFileBytes
                                // 50_000_000, a file at 49_999_990 bytes and a 20-byte line throws
                                // snapshot_limit.
                                stream.write(bytes); written += bytes.size; total += bytes.size
                            }
                        }
                    }
                }
                files
            } } catch (error: Throwable) {
                files.forEach { it.delete() }
                throw error
            }
        } finally {
            handles.forEach { it.close() }
            // join does not rethrow the requests' failures, and NonCancellable keeps a cancelled
            // caller waiting until every worker has handled its request.
            withContext(NonCancellable) { joinBarriers(barriers) }
            snapshotMutex.unlock()
        }
    }

    /**
     * A scope without a current segment will open a new one, so it counts as one extra; e.g. with
     * a quota of 42 and 42 segments, a write for such a scope fails while one for an open scope
     * passes. A null scope adds none.
     */
    private fun admits(worker: CategoryWorker, bytes: Long, scope: String?, segmentQuota: Int, byteQuota: Long): Boolean {
        val newScope = scope != null && worker.segmentsByScope[scope] == null
        val scopes = worker.segments.size + if (newScope) 1 else 0
        val usedBytes = worker.segments.sumOf { it.bytes }
        return usedBytes + bytes <= byteQuota && scopes <= segmentQuota
    }

    /**
     * Iterates a sorted copy because evict mutates worker.segments. A refused deletion leaves that
     * segment in place and the loop moves on to the next oldest; after all are tried a final check
     * decides.
     */
    private fun hasRoom(worker: CategoryWorker, bytes: Long, scope: String?): Boolean {
        val segmentQuota = segmentQuota(worker.category); val byteQuota = config.categoryBytes(worker.category)
        // Evicts oldest segments first until the write fits.
        for (segment in worker.segments.sortedWith(segmentOrder())) {
            if (admits(worker, bytes, scope, segmentQuota, byteQuota)) return true
            evict(worker, segment)
        }
        return admits(worker, bytes, scope, segmentQuota, byteQuota)
    }

    /**
     * Runs on the worker between writes. Expired segments are pruned first, handles are reserved
     * under lock before any stream opens, and a failed open closes what was opened and returns the
     * reservation. Removing the scope's current segment makes the next write start a new file, so
     * the files being read are not appended to.
     */
    private fun openSnapshotSources(worker: CategoryWorker, scope: String): List<Source> {
        pruneExpired(worker, clock())
        val segments = worker.segments.filter { it.scope == scope }.sortedWith(segmentOrder())
        val snapshotBytesNeeded = segments.sumOf { it.bytes }; if (snapshotBytesNeeded > config.categoryBytes(worker.category)) throw IOException("snapshot_sources_limit")
        synchronized(lock) { if (openSnapshots + segments.size > config.maxSnapshotHandles) throw IOException("snapshot_sources_limit"); openSnapshots += segments.size }
        worker.segmentsByScope.keys.removeAll { it == scope }
        val sources = mutableListOf<Source>()
        try { segments.forEach { sources.add(Source(worker.category, FileInputStream(it.file), it.bytes)) }
            return sources
        } catch (error: Exception) {
            sources.forEach { try { it.input.close() } catch (ex: IOException) {} }
            synchronized(lock) { openSnapshots -= segments.size }
            throw error
        }
    }

    /**
     * Caps each part of an event and sets omitted whenever something is dropped: an event name
     * over 256 chars is replaced, and a payload over maxEventBytes in UTF-8 is removed.
     */
    private fun buildRawEvent(scope: String, category: LogCategory, event: String, payload: String?, metadata: Map<String,String>, now: Long): RawEvent {
        requireValidScope(scope)
        var omitted = false
        val safeEvent = if (event.length <= 256) event else { omitted = true; "event.omitted" }
        var safePayload = payload; if (payload != null && exceedsByteLimit(payload, config.maxEventBytes)) { omitted = true; safePayload = null }
        val safeMetadata = LinkedHashMap<String,String>(); var entries = 0L
        // Each entry is charged (key + value chars) * 2 + 64, and the 65th entry or a total over
        // 16_384 clears all metadata; e.g. entries of 100 chars each cost 264, so 62 fit (16_368)
        // and the 63rd (16_632) clears them.
        for ((key, value) in metadata) { entries += (key.length + value.length) * 2L + 64L; if (safeMetadata.size >= 64 || entries > 16_384L) { safeMetadata.clear(); omitted = true; break }; safeMetadata[key] = value }
        // Rechecks the payload against what is left after the event and metadata at 3 bytes per
        // char; e.g. a 10-char event and 100 metadata chars leave 262_144 - 30 - 300 = 261_814.
        if (safePayload != null && exceedsByteLimit(safePayload, config.maxEventBytes - (safeEvent.length * 3 + safeMetadata.entries.sumOf { (it.key.length + it.value.length) * 3 }))) { omitted = true; safePayload = null }
        // E.g. scope 5, event 10, payload 100 chars and one entry of 20 chars: 512 + 10 + 20 + 200
        // + 256 + 40 = 1038.
        val cost = 512L + scope.length * 2L + safeEvent.length * 2L + (safePayload?.length ?: 0) * 2L + safeMetadata.entries.sumOf { 256L + (it.key.length + it.value.length) * 2L }
        return RawEvent(scope, category, safeEvent, safePayload, safeMetadata, now, omitted, cost)
    }

    /**
     * Never suspends or throws: an invalid scope or a full or closed queue gives false and counts
     * a rejection.
     */
    fun tryLog(scope: String, category: LogCategory, event: String, payload: String?, metadata: Map<String,String>, now: Long): Boolean = try {
        enqueue(WriteRequest(category, buildRawEvent(scope, category, event, payload, metadata, now)))
    } catch (ex: Exception) { synchronized(lock) { countersByCategory.getValue(category).rejected++ }; false }

    /**
     * Returns once the record is written and synced, or throws its failure. The request counts
     * against controlEntries, and if the caller is cancelled while awaiting, it stays queued and
     * may still be written.
     */
    suspend fun writeEvent(scope: String, category: LogCategory, event: String, payload: String? = null, metadata: Map<String,String> = emptyMap(), now: Long = System.currentTimeMillis()) {
        currentCoroutineContext().ensureActive()
        val request = try { buildRawEvent(scope, category, event, payload, metadata, now) } catch (ex: Exception) { synchronized(lock) { countersByCategory.getValue(category).rejected++ }; throw ex }
        val completion = CompletableDeferred<Unit>(); if (!enqueue(WriteRequest(category, request, completion))) throw IOException("control_queue_unavailable"); completion.await()
    }

    private suspend fun awaitAll(completions: List<CompletableDeferred<Unit>>) = completions.forEach { it.await() }

    /**
     * Fails with storage_unavailable if any worker could not prepare its storage.
     */
    internal suspend fun awaitStartup() = startupSignal.await()

    /**
     * All or nothing: either every request is queued or none is and it throws. E.g. controlEntries
     * 16, pendingControl 14 and three requests give 17 > 16, so it throws; these rejections are
     * not counted.
     */
    private fun enqueueBatch(requests: List<WriteRequest>): List<CompletableDeferred<Unit>> {
        val completions = synchronized(lock) { require(requests.size == workers.size); val cost = requests.sumOf { it.cost }
            if (closed || pendingControl + requests.size > config.controlEntries || pendingBytes + cost > config.queueBytes) throw IOException("control_queue_unavailable")
            requests.forEach { workers[it.category.ordinal].queue.addLast(it); pendingBytes += it.cost; pendingControl++ }
            requests.map { checkNotNull(it.completion) }
        }
        workers.forEach { it.wakeup.trySend(Unit) }
        return completions
    }

    /**
     * Does not wait for workers; the wakeup lets each drain its queue and exit.
     */
    override fun close() {
        synchronized(lock) { if (closed) return; closed = true }
        workers.forEach { it.wakeup.trySend(Unit) }
    }

    /**
     * Awaited requests never displace and are limited only by controlEntries and queueBytes. An
     * unawaited request may evict older unawaited requests of its own category, each counted as
     * rejected; e.g. with 1024 events queued, a new one removes its category's oldest event and is
     * admitted, but if that category has none queued it is rejected.
     */
    private fun enqueue(request: WriteRequest): Boolean {
        var accepted = false
        synchronized(lock) {
            if (closed || request.cost > config.queueBytes || request.awaited && pendingControl >= config.controlEntries) { request.event?.let { countersByCategory.getValue(it.category).rejected++ }
        } else {
            val queue = workers[request.category.ordinal].queue
            while (true) {
                if (pendingBytes + request.cost <= config.queueBytes && (request.awaited || pendingEvents < config.queueEntries)) {
                    queue.addLast(request); pendingBytes += request.cost; if (request.awaited) pendingControl++ else pendingEvents++; request.event?.let { val counters = countersByCategory.getValue(it.category); counters.accepted++; counters.pendingCount++ }
                    accepted = true
                    break
                }
                // An unawaited request makes room by displacing the oldest unawaited entry of its category.
                val victim = if (request.awaited) null else queue.firstOrNull { !it.awaited }
                if (victim == null) { request.event?.let { countersByCategory.getValue(it.category).rejected++ }; break }
                queue.remove(victim); pendingBytes -= victim.cost; pendingEvents--
                victim.event?.let { countersByCategory.getValue(it.category).rejected++; countersByCategory.getValue(it.category).pendingCount-- }
            }
            }
        }
        // Signalled outside lock; a failed trySend still leaves the request queued.
        if (accepted) {
            workers[request.category.ordinal].wakeup.trySend(Unit)
        }
        return accepted
    }

    /**
     * A worker whose storage failed still runs, failing each request that needs storage. The
     * startup signal resolves once the last worker finishes preparing, exceptionally if any
     * failed.
     */
    private suspend fun runWorker(worker: CategoryWorker) {
        try {
            try { prepareStorage(worker); worker.storageReady = true } catch (error: Exception) { synchronized(lock) { storageFaults++ } } finally {
                if (readyWorkers.incrementAndGet() == workers.size) if (synchronized(lock) { storageFaults != 0L }) startupSignal.completeExceptionally(IOException("storage_unavailable")) else startupSignal.complete(Unit)
            }
            // Each wake drains the queue; an empty queue ends the drain, and also ends the worker
            // once closed is set.
            loop@ for (unused in worker.wakeup) while (true) {
                val request = synchronized(lock) {
                    // Counters are reversed at dequeue time, so the totals cover only requests
                    // still waiting.
                    worker.queue.pollFirst()?.also { value -> pendingBytes -= value.cost; if (value.awaited) pendingControl-- else pendingEvents--; value.event?.let { countersByCategory.getValue(it.category).pendingCount-- } }
                }
                if (request == null) {
                    if (closed && synchronized(lock) { worker.queue.isEmpty() }) break@loop
                    break
                }
                try {
                    if (request.durable && !worker.storageReady) throw IOException("storage_unavailable")
                    request.event?.let { writeRecord(worker, it) }
                    // afterWrite runs before completion, so a snapshot that resumes on completion
                    // finds its sources already in the handle.
                    request.afterWrite?.invoke(); request.completion?.complete(Unit)
                } catch (ex: EventExpiredException) {
                    // Expired events are counted in stats.expired by writeRecord, not as dropped.
                    request.completion?.completeExceptionally(IOException("event_expired"))
                } catch (ex: Exception) {
                    if (request.event != null) worker.stats.dropped++
                    request.completion?.completeExceptionally(IOException("diagnostic_write_failed"))
                }
            }
        } finally {
            // Anything still queued when the loop ends is removed with its counters reversed,
            // events count as dropped and awaiting callers get store_closed.
            for (request in synchronized(lock) { val queued = worker.queue.toList(); worker.queue.clear(); queued.onEach { pendingBytes -= it.cost; if (it.awaited) pendingControl-- else pendingEvents--; it.event?.let { event -> countersByCategory.getValue(event.category).pendingCount--; worker.stats.dropped++ } } }) {
                request.completion?.completeExceptionally(IOException("store_closed"))
            }
            worker.wakeup.close()
        }
    }

    /**
     * Splits maxSegments evenly, with the remainder going to the lowest ordinals; e.g. 128 over
     * the three categories gives 43, 43 and 42.
     */
    private fun segmentQuota(category: LogCategory): Int = config.maxSegments / LogCategory.values().size + if (category.ordinal < config.maxSegments % LogCategory.values().size) 1 else 0

    /**
     * Reads from offset 0 up to the captured length, skipping lines that are not JSON objects or
     * have no numeric timestamp. Bounds are inclusive, and a line longer than segmentBytes chars
     * aborts the snapshot.
     */
    private suspend fun replayRange(source: Source, from: Long, until: Long, formatter: SimpleDateFormat, emit: (ByteArray) -> Unit) {
        source.input.channel.position(0)
        val reader = BufferedReader(InputStreamReader(LimitedInputStream(source.input, source.bytes), Charsets.UTF_8), 8192)
        while (true) {
            currentCoroutineContext().ensureActive()
            val line = readLine(reader, config.segmentBytes.toInt()) ?: break
            val record = try { JsonParser().parse(line).asJsonObject } catch (ex: Exception) { continue }
            val timestamp = try { record["timestamp"].asLong } catch (ex: Exception) { continue }
            if (timestamp < from || timestamp > until) continue
            // A category field, if a record has one, is stripped from the output.
            record.remove("category")
            val text = "${formatter.format(Date(timestamp))} $record\n"
            emit(text.toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Each worker scans root on its own, loading only files whose prefix belongs to its category.
     * Paths whose absolute and canonical forms differ, for example through a symbolic link, are
     * rejected for root and skipped for scope directories and files.
     */
    private fun prepareStorage(worker: CategoryWorker) {
        if (!root.isDirectory && !root.mkdirs() && !root.isDirectory) throw IOException("logs_directory_failed")
        if (root.absoluteFile != root.canonicalFile) throw IOException("logs_path_unsafe")
        root.listFiles()?.forEach { scopeDir -> if (!scopeDir.name.matches(scopePattern) || !scopeDir.isDirectory || scopeDir.canonicalFile != scopeDir.absoluteFile) return@forEach
            scopeDir.listFiles()?.forEach { file ->
                val match = segmentFilePattern.matchEntire(file.name) ?: return@forEach
                if (!file.isFile || file.canonicalFile != file.absoluteFile || !matchesCategory(worker.category, match.groupValues[1])) return@forEach
                // A 19-digit time above Long.MAX_VALUE fails toLongOrNull and the file is skipped.
                match.groupValues[2].toLongOrNull()?.let { worker.segments += Segment(scopeDir.name, worker.category, file, it, file.length()) }
            }
        }
        // segmentsByScope stays empty, so the first write of each scope after startup opens a new
        // segment; hasRoom with zero bytes then evicts until the loaded segments fit both quotas.
        worker.segments.sortWith(segmentOrder()); pruneExpired(worker, clock())
        worker.latestTimestamp = worker.segments.maxOfOrNull { it.created } ?: Long.MIN_VALUE
        hasRoom(worker, 0, null)
    }

    /**
     * Uses creation time with a strict cutoff; e.g. retention 604_800_000 and now 1_000_000_000
     * evict any segment created before 395_200_000.
     */
    private fun pruneExpired(worker: CategoryWorker, now: Long) {
        val expiredBefore = now - config.retentionMillis
        worker.segments.toList().filter { it.created < expiredBefore }.forEach { evict(worker, it) }
    }

    /**
     * Bookkeeping changes only after the file is really deleted; an exception from deleteFile
     * counts as a refusal and the segment stays tracked.
     */
    private fun evict(worker: CategoryWorker, segment: Segment): Boolean {
        val deleted = try { deleteFile(segment.file) } catch (_: Throwable) { false }
        if (!deleted) {
            worker.stats.evictionRefusals++
            return false
        }
        worker.segments.remove(segment); worker.segmentsByScope.values.removeAll { it === segment }; worker.stats.evictions++; worker.stats.bytesEvicted += segment.bytes
        return true
    }

    private fun writeRecord(worker: CategoryWorker, raw: RawEvent) {
        val now = clock(); pruneExpired(worker, now)
        // Checked against the worker's clock, so an event stamped outside retention is never
        // written.
        if (raw.timestamp < now - config.retentionMillis) { worker.stats.expired++; throw EventExpiredException() }
        val safe = worker.eventBuilder.sanitizeEvent(raw.event, raw.payload, raw.metadata)
        // A metadata value omitted = payload_too_large also marks the record as omitted.
        var omitted = safe.omitted || raw.omitted || raw.metadata["omitted"] == "payload_too_large"
        val record = JsonObject().apply { addProperty("timestamp", raw.timestamp); addProperty("event", safe.event); add("metadata", safe.metadata); safe.payload?.let { add("payload", it) }; if (omitted) addProperty("omitted", true) }
        var line = (worker.gson.toJson(record) + "\n").toByteArray(Charsets.UTF_8)
        if (line.size > config.segmentBytes) {
            // An oversized record is replaced by a stub keeping only timestamp and event.omitted.
            line = (worker.gson.toJson(JsonObject().apply { addProperty("timestamp", raw.timestamp); addProperty("event", "event.omitted"); addProperty("omitted", true) }) + "\n").toByteArray(Charsets.UTF_8)
            omitted = true
        }
        if (line.size > config.segmentBytes || line.size > config.categoryBytes(worker.category)) throw IOException("event_too_large")
        // A full segment or a new day starts a new segment for the scope.
        val current = worker.segmentsByScope[raw.scope]
        // Rolls over when the append would exceed segmentBytes or the UTC epoch day changed; e.g.
        // created 86_399_999 and now 86_400_000 fall on days 0 and 1.
        if (current != null && (current.bytes + line.size > config.segmentBytes || current.created / 86_400_000L != now / 86_400_000L)) worker.segmentsByScope.remove(raw.scope)
        // Checked after rollover so a segment the write would open counts toward the quota.
        if (!hasRoom(worker, line.size.toLong(), raw.scope)) throw IOException("logs_full")
        var segment = worker.segmentsByScope[raw.scope]
        if (segment == null) {
            val scopeDir = File(root, raw.scope)
            if (!scopeDir.isDirectory && !scopeDir.mkdirs() && !scopeDir.isDirectory) throw IOException("scope_directory_failed")
            if (scopeDir.canonicalFile != scopeDir.absoluteFile) throw IOException("scope_path_unsafe")
            if (worker.latestTimestamp == Long.MAX_VALUE) throw IOException("segment_clock_exhausted")
            // created strictly increases per worker even if the clock goes back; e.g. latest 5000
            // and now 4000 give 5001.
            val created = now.coerceAtLeast(worker.latestTimestamp + 1)
            val file = File(scopeDir, "${worker.category.segmentPrefix}-$created-${UUID.randomUUID()}.jsonl")
            if (!file.createNewFile()) throw IOException("segment_create_failed")
            worker.latestTimestamp = created; segment = Segment(raw.scope, worker.category, file, created, 0); worker.segments.add(segment); worker.segmentsByScope[raw.scope] = segment; worker.segments.sortWith(segmentOrder())
        }
        // Appends and syncs to disk. On failure the scope forgets this segment so the next write
        // starts a new one, and bytes is refreshed from the file either way.
        try { FileOutputStream(segment.file, true).use { stream -> stream.write(line); stream.flush(); stream.fd.sync() } } catch (error: Exception) { worker.segmentsByScope.remove(raw.scope); throw error } finally { segment.bytes = segment.file.length() }
        worker.stats.writes++; if (omitted) worker.stats.omitted++; worker.stats.lastWriteTime = now
    }

    companion object {
        /**
         * Scopes also become directory names, so this pattern keeps separators and dots out of
         * them.
         */
        private val scopePattern = Regex("[A-Za-z0-9_-]{1,128}")
        /**
         * Group 1 is the prefix checked by matchesCategory, group 2 the creation time, group 3 a
         * lowercase UUID.
         */
        private val segmentFilePattern = Regex("(event|ws|main|sse|wss|behavior)-([0-9]{1,19})-([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\.jsonl")

        private fun dedicatedDispatchers() = LogCategory.values().map { category ->
            Executors.newSingleThreadExecutor { run -> Thread(run, "diagnostic-log-${category.name.lowercase(Locale.US)}").apply { isDaemon = true } }.asCoroutineDispatcher()
        }

        /**
         * Counts UTF-8 bytes without encoding and stops as soon as the limit is passed: a
         * surrogate pair counts 4 and a lone surrogate 1; e.g. "aé€😀" counts 1 + 2 + 3 + 4 = 10. A
         * negative limit always exceeds.
         */
        private fun exceedsByteLimit(value: String, limit: Int): Boolean { if (limit < 0 || value.length > limit) return true; var bytes = 0; var index = 0; while (index < value.length) { val code = value[index++]; bytes += when { code < '\u0080' -> 1; code < '\u0800' -> 2; Character.isHighSurrogate(code) && index < value.length && Character.isLowSurrogate(value[index]) -> { index++; 4 }; Character.isSurrogate(code) -> 1; else -> 3 }; if (bytes > limit) return true }; return false }

        /**
         * limit counts chars: a line of exactly limit chars is returned and one more throws. A
         * last line without a newline is still returned, and null comes only at EOF with nothing
         * read.
         */
        private fun readLine(reader: Reader, limit: Int): String? { val value = StringBuilder(); while (true) { val char = reader.read(); if (char == -1) return value.toString().ifEmpty { null }; if (char == '\n'.code) return value.toString(); if (value.length >= limit) throw IOException("snapshot_record_too_large"); value.append(char.toChar()) } }
        private fun requireValidScope(scope: String) { require(scope.matches(scopePattern)) { "invalid_scope" } }
        /**
         * Each category accepts two prefixes, and files with either are loaded.
         */
        private fun matchesCategory(category: LogCategory, prefix: String): Boolean = when (category) { LogCategory.SSE -> prefix == "event" || prefix == "sse"; LogCategory.WSS -> prefix == "ws" || prefix == "wss"; LogCategory.BEHAVIOR -> prefix == "main" || prefix == "behavior" }
    }
    /**
     * Ends at the captured length; if the file ends earlier, it throws snapshot_source_changed.
     */
    private class LimitedInputStream(input: FileInputStream, private var remaining: Long) : FilterInputStream(input) { override fun read(): Int { if (remaining == 0L) return -1; val value = `in`.read(); if (value == -1) throw IOException("snapshot_source_changed"); remaining--; return value }; override fun read(buffer: ByteArray, offset: Int, length: Int): Int { if (length == 0) return 0; if (remaining == 0L) return -1; val count = `in`.read(buffer, offset, minOf(length.toLong(), remaining).toInt()); if (count == -1) throw IOException("snapshot_source_changed"); remaining -= count; return count } }
    /**
     * A distinct type so runWorker can report expiry without counting the event as dropped.
     */
    private class EventExpiredException : IOException("event_expired")

    /**
     * Oldest first, with ties broken by file name and then scope, for eviction and replay order.
     */
    private fun segmentOrder(): Comparator<Segment> = compareBy<Segment>({ it.created }, { it.file.name }, { it.scope })

    /**
     * Predicate true only for a string equal to scope.
     */
    private class ScopeMatcher(private val scope: String) : (String) -> Boolean {
        override fun invoke(value: String): Boolean = value == scope
    }

    /**
     * Predicate true only for an entry holding this exact segment instance.
     */
    private class SegmentEntryMatcher(private val segment: Segment) : (Map.Entry<String, Segment>) -> Boolean {
        override fun invoke(value: Map.Entry<String, Segment>): Boolean = value.value === segment
    }

    /**
     * join waits for completion without rethrowing the barrier's failure, unlike await.
     */
    private suspend fun joinBarriers(barriers: List<CompletableDeferred<Unit>>?) {
        barriers?.forEach { barrier -> barrier.join() }
    }
}
