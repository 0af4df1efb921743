package com.baidu.dumate.activity

import com.baidu.dumate.conversation.data.WorkspaceStore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one Boolean per state, including repeats of the previous value.
 */
internal class EntryVisibilityMapCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<WorkspaceStore.WorkspaceState> {

    override suspend fun emit(value: WorkspaceStore.WorkspaceState) {
        // Hidden only while WSS is enabled and a target device is set
        val shouldShowEntry = if (value.enableWss) {
            // Null and empty device ids both mean no target, so the entry stays visible.
            value.targetDeviceId.isNullOrEmpty()
        } else {
            true
        }
        downstream.emit(shouldShowEntry)
    }
}
