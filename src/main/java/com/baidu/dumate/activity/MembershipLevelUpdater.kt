/*
 * Callback that passes each received points quota to the manager's updateMembershipLevelCache,
 * keeping the membership level cache in step with quota results.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.util.PointsQuotaManager

private class MembershipLevelUpdater(
    private val manager: PointsQuotaManager
) : (com.baidu.dumate.bean.PointsQuotaBean) -> Unit {
    override fun invoke(quota: com.baidu.dumate.bean.PointsQuotaBean) {
        manager.updateMembershipLevelCache(quota)
    }
}
