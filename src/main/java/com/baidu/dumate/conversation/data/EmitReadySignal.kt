/*
 * Emits a single Unit on the workspace reconcile signal on every invocation.
 */
package com.baidu.dumate.conversation.data

class EmitReadySignal(
    private val workspace: WorkspaceStore,
) {
    suspend operator fun invoke() {
        workspace.reconcileSignal.emit(Unit)
    }
}
