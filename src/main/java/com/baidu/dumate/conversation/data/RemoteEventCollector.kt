/*
 * Streams server-sent events from SseClient and passes each one to a fresh SseEventHandler that
 * shares the lastEventAtMs counter. A stream failure is routed to SseErrorHandler.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.data.remote.SseClient
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach

/**
 * 从 [SseClient] 拉取远端事件的收集器，将事件连同 lastEventAtMs 交给 [SseEventHandler] 处理。
 */
internal class RemoteEventCollector(
    private val lastEventAtMs: AtomicLong,
    private val store: WorkspaceStore,
) {
    suspend fun collect() {
        // catch sits downstream of onEach, so errors from the stream or from an event handler end
        // the flow and go to SseErrorHandler. collect then returns unless that handler rethrows.
        SseClient.streamEvents()
            .onEach { event -> SseEventHandler(lastEventAtMs, store).invoke(event) }
            .catch { e -> SseErrorHandler(store).invoke(e) }
            .collect(NoOpEventCollector)
    }
}
