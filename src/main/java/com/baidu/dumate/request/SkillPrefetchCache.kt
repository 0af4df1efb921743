/*
 * Fetches a session's raw messages in the background so that awaitPrefill can return them without
 * a second request. prefetch starts no work when the same session already has a running task or
 * one that succeeded less than HALF_LIFE_MS ago. Otherwise it replaces the task and schedules its
 * removal. All state is guarded by lock.
 */
package com.baidu.dumate.request

import android.os.SystemClock
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SkillPrefetchCache {
    private const val HALF_LIFE_MS = 60_000L

    private val lock = Any()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var currentSessionId: String? = null
    private var task: Deferred<List<JsonObject>>? = null
    private var startedAt: Long = 0L

    suspend fun awaitPrefill(sessionId: String): List<JsonObject>? {
        val t = synchronized(lock) {
            if (currentSessionId != sessionId) return null
            val current = task ?: return null
            // 半衰期超时且任务已结束 -> 不再等待，让调用方走原逻辑
            if (!current.isActive && SystemClock.elapsedRealtime() - startedAt >= HALF_LIFE_MS) {
                return null
            }
            current
        }
        return try {
            t.await()
        } catch (e: Exception) {
            // Caller cancellation propagates, while a failed fetch yields null like a miss.
            if (e is CancellationException) throw e
            null
        }
    }

    fun prefetch(sessionId: String) {
        if (sessionId.isBlank()) return
        synchronized(lock) {
            if (currentSessionId == sessionId) {
                val current = task
                // Example: same session, task succeeded 20 s ago, so 20 < 60 and no new request
                // starts.
                if (current != null && (current.isActive || SystemClock.elapsedRealtime() - startedAt < HALF_LIFE_MS)) {
                    return
                }
            }
            currentSessionId = sessionId
            startedAt = 0L
            val newTask = scope.async {
                RawMessagesRequest().fetchRawMessages(sessionId).messages
            }
            // Only success stamps startedAt, and only for the task that is still current.
            newTask.invokeOnCompletion { cause ->
                if (cause == null) {
                    synchronized(lock) {
                        if (task === newTask) {
                            startedAt = SystemClock.elapsedRealtime()
                        }
                    }
                }
            }
            task = newTask
            scope.launch {
                delay(HALF_LIFE_MS)
                synchronized(lock) {
                    // The identity check keeps this older timer from clearing a newer prefetch's
                    // task.
                    if (task === newTask) {
                        task = null
                        startedAt = 0L
                    }
                }
            }
        }
    }
}
