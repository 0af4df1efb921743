/*
 * Stores the quota as JSON under key_drawer_quota, the entry LoadDrawerStateLambda reads.
 * Exceptions come back as a failed Result.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.JsonUtil

class SaveQuotaLambda(private val quota: PointsQuotaBean) {

    suspend operator fun invoke(): Result<Unit> = runCatching {
        SharedPrefsStore.getInstance().putString("dumate_drawer", "key_drawer_quota", JsonUtil.toJson(quota))
    }
}
