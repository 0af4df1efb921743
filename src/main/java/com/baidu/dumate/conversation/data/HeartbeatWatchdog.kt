/*
 * Watches the SSE stream for silence by reading lastEventAtMs, which SseEventHandler stamps on
 * each event. After more than 30 s without an event it logs, flushes the store's event queue and
 * cancels innerJob.
 */
package com.baidu.dumate.conversation.data

import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** 在 SSE 心跳超时后重连 OpenCode 事件流。 */
internal class HeartbeatWatchdog(
    private val lastEventAtMs: AtomicLong,
    private val innerJob: Job,
    private val workspaceStore: WorkspaceStore,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay(5000L)
        // This check runs every 5 s, so a timeout is seen 30–35 s after the last event. For
        // example, with an event at t=0, the check at t=30 gives 30 <= 30 and keeps waiting, and
        // the check at t=35 exits.
        while (System.currentTimeMillis() - lastEventAtMs.get() <= 30000L) {
            if (!scope.isActive) return
            delay(5000L)
        }
        AppLogger.w(
            "WorkspaceStore",
            "SSE heartbeat timeout (30000ms), reconnecting",
        )
        // runCatching lets innerJob still be cancelled if flush throws.
        runCatching { workspaceStore.eventQueue.flush() }
        innerJob.cancel()
    }
}
