/*
 * Maps each workspace state to its target device name, emitting an empty string when the name is
 * null so collectors get a non-null String.
 */
package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.WorkspaceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 目标设备名称流 Wrapper
 */
internal class TargetDeviceNameFlow(private val source: Flow<WorkspaceStore.WorkspaceState>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect { state -> collector.emit(state.targetDeviceName.orEmpty()) }
    }
}
