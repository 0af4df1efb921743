/*
 * Turns a PointsQuotaManager into a (PointsQuotaBean) -> Unit function object, so each quota bean
 * passed in updates the manager's membership level cache.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.util.PointsQuotaManager

internal class UpdateMembershipRef(private val manager: PointsQuotaManager) : Function1<PointsQuotaBean, Unit> {
    override fun invoke(p0: PointsQuotaBean) {
        manager.updateMembershipLevelCache(p0)
    }
}
