/*
 * Lets awaitMoment reuse a prefill request that prefetch started earlier for the same session id.
 * prefetch runs the request on an IO scope and schedules its removal after HALF_LIFE_MS. Every
 * field is touched only under lock, and each call replaces the previous task.
 */
package com.baidu.dumate.request

import android.os.SystemClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Same caching scheme as SkillPrefetchCache, but every prefetch starts a new request for the given
 * content.
 */
object MomentPrefetchCache {
    /**
     * A task is dropped this long after it starts, and a finished task is not handed out this long
     * after it succeeded.
     */
    private const val HALF_LIFE_MS = 60_000L

    private val lock = Object()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var currentSessionId: String? = null
    private var task: Deferred<DaziMomentPrefillRequest.Result>? = null
    /**
     * Success time of the current task; it stays 0 while the task runs or after it fails.
     */
    private var startedAt: Long = 0L

    suspend fun awaitMoment(sessionId: String): DaziMomentPrefillRequest.Result? {
        val t = synchronized(lock) {
            // A different session gets null, so the caller runs its own request.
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
            // Caller cancellation propagates, while a failed request yields null like a miss.
            if (e is CancellationException) throw e
            null
        }
    }

    fun prefetch(sessionId: String, content: DaziMomentPrefillRequest.Content, coverVersion: String) {
        if (sessionId.isBlank()) return
        synchronized(lock) {
            currentSessionId = sessionId
            startedAt = 0L
            val newTask = scope.async {
                DaziMomentPrefillRequest().prefill(
                    DaziMomentPrefillRequest.Params(
                        type = coverVersion,
                        content = content
                    )
                )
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
