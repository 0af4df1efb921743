/*
 * Fetches the points quota through PointsQuotaRequest, returning null whenever that call throws.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.request.PointsQuotaRequest

class FetchQuotaLambda {

    suspend operator fun invoke(): PointsQuotaBean? = runCatching { PointsQuotaRequest().fetchQuota() }.getOrNull()
}
