/*
 * Maps each workspace state to its isTargetDeviceOffline flag, emitting on every upstream state
 * rather than only when the flag changes.
 */
package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.data.WorkspaceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 目标设备离线状态流 Wrapper
 */
internal class TargetOfflineFlow(private val source: Flow<WorkspaceStore.WorkspaceState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { state -> collector.emit(state.isTargetDeviceOffline) }
    }
}
