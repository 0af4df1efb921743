/*
 * Delegates throttle lookups to the workspace, passing the force flag through unchanged and
 * returning its model throttle info.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.bean.PointsQuotaBean

class FetchThrottleReference(
    private val workspace: WorkspaceStore,
) {
    suspend operator fun invoke(force: Boolean): PointsQuotaBean.ModelThrottleInfo =
        workspace.fetchThrottle(force)
}
