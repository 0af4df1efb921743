/*
 * Records in shared preferences whether the model-tier red dot has been dismissed, using one
 * boolean that is never reset here.
 */
package com.baidu.dumate.module.modeltier

import com.baidu.dumate.store.SharedPrefsStore

/**
 * 多模型档次小红点状态管理。
 */
object RedDotState {

    const val RED_DOT_GROUP = "app_user_logic"

    /** 永久消除小红点 */
    fun markRedDotConsumed() {
        SharedPrefsStore.getInstance().putBoolean(
            RED_DOT_GROUP,
            "key_model_tier_red_dot_consumed",
            true
        )
    }

    /** 小红点是否需要显示（未消除时显示） */
    fun shouldShowRedDot(): Boolean {
        // The value defaults to false, so the dot shows until markRedDotConsumed runs.
        return !SharedPrefsStore.getInstance().getBoolean(
            RED_DOT_GROUP,
            "key_model_tier_red_dot_consumed",
            false
        )
    }
}
