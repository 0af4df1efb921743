/*
 * An adapter that passes each received points quota to the given manager so it can update its
 * membership level cache.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.util.PointsQuotaManager

internal class MembershipLevelSaver(
    private val receiver: PointsQuotaManager
) : Function1<PointsQuotaBean, Unit> {
    override fun invoke(quota: PointsQuotaBean) {
        receiver.updateMembershipLevelCache(quota)
    }
}
