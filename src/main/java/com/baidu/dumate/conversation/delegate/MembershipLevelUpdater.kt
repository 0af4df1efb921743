/*
 * Adapts PointsQuotaManager as a one-argument function: each PointsQuotaBean passed in refreshes
 * the manager's membership-level cache.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.util.PointsQuotaManager

class MembershipLevelUpdater(private val manager: PointsQuotaManager) : Function1<PointsQuotaBean, Unit> {
    override fun invoke(bean: PointsQuotaBean) {
        manager.updateMembershipLevelCache(bean)
    }
}
