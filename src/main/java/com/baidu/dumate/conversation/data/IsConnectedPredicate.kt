/*
 * Reports true only when a workspace state's connection status is CONNECTED.
 */
package com.baidu.dumate.conversation.data

internal class IsConnectedPredicate {

    operator fun invoke(
        state: WorkspaceStore.WorkspaceState,
    ): Boolean = state.connectionStatus == WorkspaceStore.ConnectionStatus.CONNECTED
}
