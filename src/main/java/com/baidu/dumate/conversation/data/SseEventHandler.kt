/*
 * Handles each raw SSE event. It stamps lastEventAtMs for HeartbeatWatchdog and marks the
 * connection CONNECTED. It then either handles a connect notice or parses the payload. Deleted
 * sessions are handled at once, and other parsed events go to the store's event queue.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.data.WorkspaceStore.ConnectionStatus
import com.baidu.dumate.conversation.data.remote.SseClient.RawSseEvent
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.update

/** 处理 SSE 连接、心跳、重连和事件分发。 */
internal class SseEventHandler(
    private val lastEventAtMs: AtomicLong,
    private val workspaceStore: WorkspaceStore,
) {
    suspend operator fun invoke(rawEvent: RawSseEvent) {
        lastEventAtMs.set(System.currentTimeMillis())

        // Because of this check, the status update and the polling restart run only on the change
        // into CONNECTED, not on every event.
        if (workspaceStore.state.value.connectionStatus != ConnectionStatus.CONNECTED) {
            workspaceStore.state.update {
                it.copy(connectionStatus = ConnectionStatus.CONNECTED)
            }
            workspaceStore.setStatusPolling(true)
        }

        if (rawEvent.isConnected) {
            // The reconnect signal is emitted only while wasDisconnected is true.
            if (workspaceStore.wasDisconnected) {
                AppLogger.i("WorkspaceStore", "SSE reconnected, signaling listeners")
                workspaceStore.reconnectSignal.emit(Unit)
            }
            workspaceStore.setEventConnected(true)
        } else {
            // Payloads that parse to null are dropped.
            val openCodeEvent = OpencodeEvent.parse(rawEvent.data)
            // SessionDeleted skips the queue and is handled immediately.
            if (openCodeEvent is OpencodeEvent.SessionDeleted) {
                workspaceStore.handleSessionDeleted(openCodeEvent.sessionID)
            } else if (openCodeEvent != null) {
                workspaceStore.eventQueue.enqueue(openCodeEvent)
            }
        }
    }
}
