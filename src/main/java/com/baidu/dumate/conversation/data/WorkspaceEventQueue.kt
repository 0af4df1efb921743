/*
 * Buffers OpencodeEvents, coalesces those that share a dedupe key, and delivers them to onFlush in
 * batches. enqueue adds events under the mutex and starts at most one delayed flush job in scope.
 * The delay is measured from the last flush: partUpdateIntervalMs while a part update is queued,
 * otherwise defaultIntervalMs. flush drains the buffer under the lock, then hands each event to
 * onFlush outside it. reset drops queued events and cancels the pending job.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.tzeditor.base.utils.AppLogger
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class WorkspaceEventQueue(
    private val scope: CoroutineScope,
    private val partUpdateIntervalMs: Long = 48L,
    private val defaultIntervalMs: Long = 16L,
    private val onFlush: suspend (OpencodeEvent) -> Unit,
) {
    private val mutex = Mutex()

    /**
     * Set by any queued MessagePartUpdated. It selects the longer interval and is cleared only
     * when a batch is drained.
     */
    private var partUpdatePending = false
    private var flushJob: Job? = null
    private var lastFlushTime = 0L
    private val pendingEvents = mutableListOf<OpencodeEvent>()
    /**
     * Maps a dedupe key to that event's index in pendingEvents. The indexes stay valid because the
     * list only grows until both are cleared together.
     */
    private val keyIndex = mutableMapOf<String, Int>()

    fun reset() {
        flushJob?.cancel()
        flushJob = null
        pendingEvents.clear()
        keyIndex.clear()
        partUpdatePending = false
    }

    suspend fun enqueue(event: OpencodeEvent) {
        mutex.withLock {
            // Events sharing a dedupe key replace or merge into the already queued one
            val key = dedupeKey(event)
            if (key != null) {
                val existingIndex = keyIndex[key]
                if (existingIndex != null) {
                    val existing = pendingEvents[existingIndex]
                    pendingEvents[existingIndex] = mergeEvents(existing, event)
                } else {
                    // The current size is the index the event is about to take.
                    keyIndex[key] = pendingEvents.size
                    pendingEvents.add(event)
                }
            } else {
                pendingEvents.add(event)
            }

            if (event is OpencodeEvent.MessagePartUpdated) {
                partUpdatePending = true
            }

            // While a flush job is already waiting, new events join its batch instead of
            // scheduling another one.
            if (flushJob?.isActive != true) {
                val now = System.currentTimeMillis()
                val minInterval = if (partUpdatePending) partUpdateIntervalMs else defaultIntervalMs
                // For example, with a part update queued and the last flush 30 ms ago, the wait is
                // 48 - 30 = 18 ms. If the last flush was 100 ms ago, the negative result is
                // clamped to 0.
                val waitMs = (minInterval - (now - lastFlushTime)).coerceAtLeast(0L)

                flushJob = scope.launch {
                    delay(waitMs)
                    flush()
                }
            }
        }
    }

    suspend fun flush() {
        val batch = mutex.withLock {
            // Clearing the job first lets the next enqueue schedule a fresh flush.
            flushJob = null

            if (pendingEvents.isEmpty()) {
                emptyList<OpencodeEvent>()
            } else {
                val currentBatch = pendingEvents.filterNotNull()
                pendingEvents.clear()
                keyIndex.clear()
                partUpdatePending = false
                lastFlushTime = System.currentTimeMillis()
                currentBatch
            }
        }

        // Delivery runs outside the lock, so an onFlush that calls enqueue does not block on the
        // non-reentrant Mutex.
        batch.forEach { event ->
            try {
                onFlush(event)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppLogger.error(
                    "WorkspaceEventQueue",
                    "onFlush failed type=${event::class.simpleName} err=${e.message}",
                    e
                )
            }
        }
    }

    companion object {
        /**
         * Returns null for event types that are never coalesced; such events keep every occurrence
         * in arrival order.
         */
        fun dedupeKey(event: OpencodeEvent): String? {
            return when (event) {
                is OpencodeEvent.SessionUpdated -> "session.status:${event.sessionID}"
                is OpencodeEvent.SessionIdle -> "session.idle:${event.sessionID}"
                is OpencodeEvent.MessagePartUpdated -> "message.part.updated:${event.messageID}:${event.partID}"
                is OpencodeEvent.MessagePartDelta ->
                    listOf(
                        "message.part.delta",
                        event.sessionID,
                        event.messageID,
                        event.partID,
                        event.field,
                    ).joinToString("\u001F")
                is OpencodeEvent.TodoUpdated -> "todo.updated:${event.sessionID}"
                else -> null
            }
        }

        // Two deltas are concatenated; otherwise the newer event replaces the queued one
        private fun mergeEvents(
            oldEvent: OpencodeEvent,
            newEvent: OpencodeEvent
        ): OpencodeEvent {
            // The merged delta keeps the first delta's position in the batch. Flags are OR-ed
            // together, and each nullable field takes the older non-null value.
            if (oldEvent is OpencodeEvent.MessagePartDelta && newEvent is OpencodeEvent.MessagePartDelta) {
                return oldEvent.copy(
                    delta = oldEvent.delta + newEvent.delta,
                    isFirstResponseToken = oldEvent.isFirstResponseToken || newEvent.isFirstResponseToken,
                    isFirstTextToken = oldEvent.isFirstTextToken || newEvent.isFirstTextToken,
                    isLastResponseToken = oldEvent.isLastResponseToken || newEvent.isLastResponseToken,
                    requestID = oldEvent.requestID ?: newEvent.requestID,
                    timing = oldEvent.timing ?: newEvent.timing,
                    route = oldEvent.route ?: newEvent.route,
                    aiAssistantRequestID = oldEvent.aiAssistantRequestID ?: newEvent.aiAssistantRequestID,
                )
            }
            // The newer event takes the slot of the first queued event with that key.
            return newEvent
        }
    }
}
