/*
 * Maps each workspace state to its target device ID, emitting an empty string when the ID is null
 * so collectors get a non-null String.
 */
package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.WorkspaceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 目标设备 ID 流 Wrapper
 */
internal class TargetDeviceIdFlow(private val source: Flow<WorkspaceStore.WorkspaceState>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect { state -> collector.emit(state.targetDeviceId.orEmpty()) }
    }
}
