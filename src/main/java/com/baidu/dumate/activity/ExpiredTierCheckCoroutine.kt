/*
 * Rechecks membership for a session after its model tier expired, then either restores the
 * session's saved tier or discards it.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.module.modeltier.ModelTierController

/**
 * 重新拉取会员等级;拉取失败则不处理。
 * 当前是会员且该会话记录了档位 → 隐藏过期横幅并应用该档位;否则清掉该会话的记录
 */
private suspend fun DuMateChatActivity.checkExpiredTier(sessionId: String) {
    val fetched = runCatching { PointsQuotaManager.fetchMembershipLevel() }
    // If the fetch throws, nothing is hidden, applied or cleared, so the session's recorded tier
    // is left in place.
    if (fetched.isFailure) return
    if (PointsQuotaManager.isPaidMember()) {
        // The recorded tier is consumed, so a later check for the same session finds nothing to
        // apply.
        val previous = ModelTierController.consumeOverride(sessionId)
        if (previous != null) {
            expiredTierBanner.hide()
            applyModelTier(previous)
        }
    } else {
        ModelTierController.clearOverride(sessionId)
    }
}
