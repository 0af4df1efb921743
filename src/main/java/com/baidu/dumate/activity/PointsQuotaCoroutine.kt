/*
 * Fetches the points quota and turns any thrown exception into a failed Result.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.request.PointsQuotaRequest

internal suspend fun fetchPointsQuota(): Result<PointsQuotaBean> {
    return runCatching { PointsQuotaRequest().fetchQuota() }
}
