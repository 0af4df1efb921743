/*
 * Checks whether the plan's renew resource is set to auto-renew, and answers false if the request
 * throws.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.request.SubscriptionQueryRequest

internal suspend fun PointsQuotaBean.Result.queryAutoRenew(): Boolean {
    return runCatching { SubscriptionQueryRequest().isAutoRenew(getRenewResourceId()) }
        .getOrDefault(false)
}
