/*
 * Forwards each permission update from the session store into the workspace's permission updates
 * flow, collecting until cancelled.
 */
package com.baidu.dumate.conversation.data

class CollectPermissionsLambda(
    private val sessionStore: SessionStore,
    private val workspace: WorkspaceStore,
) {
    suspend operator fun invoke(): Nothing =
        sessionStore.permissionEvents.collect(PermissionCollector(workspace))
}
