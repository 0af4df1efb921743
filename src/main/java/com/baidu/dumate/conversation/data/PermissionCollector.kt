/*
 * Collects permission updates and re-emits each value unchanged on the workspace permission
 * updates flow, one at a time in arrival order, suspending while that emit suspends.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import kotlinx.coroutines.flow.FlowCollector

class PermissionCollector(
    private val workspace: WorkspaceStore,
) : FlowCollector<OpencodeEvent.PermissionUpdated> {
    override suspend fun emit(value: OpencodeEvent.PermissionUpdated) {
        workspace.permissionUpdates.emit(value)
    }
}
