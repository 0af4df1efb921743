/*
 * Function object that returns a snapshot of the workspace state's current value on each call.
 */
package com.baidu.dumate.conversation.data

class StateValueLambda(
    private val workspace: WorkspaceStore,
) : () -> WorkspaceStore.WorkspaceState {
    override fun invoke(): WorkspaceStore.WorkspaceState = workspace.state.value
}
