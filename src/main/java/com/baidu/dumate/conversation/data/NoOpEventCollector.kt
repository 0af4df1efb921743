/*
 * Collector whose emit drops each raw SSE event, so collecting into it only drives the upstream
 * flow.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.data.remote.SseClient.RawSseEvent
import kotlinx.coroutines.flow.FlowCollector

/** SSE 原始事件的空收集器。 */
internal object NoOpEventCollector : FlowCollector<RawSseEvent> {
    override suspend fun emit(value: RawSseEvent) {}
}
