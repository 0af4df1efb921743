/*
 * Persists two launch strategy booleans under app_user_logic; each access goes through
 * SharedPrefsStore, and no value is cached in this object.
 */
package com.baidu.dumate.activity.launch

import com.baidu.dumate.store.SharedPrefsStore

/**
 * 启动策略相关的持久化标志：
 * - [isConsumed]：是否已成功调用过接口（无论命中与否）。已消费的安装不再发起请求。
 * - [isAttributionHit]：曾经命中过启动策略。
 */
internal object LaunchStrategyPrefs {

    /**
     * Reads false when the flag was never written, so a fresh install sends the request.
     */
    var isConsumed: Boolean
        get() = SharedPrefsStore.getInstance().decodeBoolean(
            "app_user_logic", KEY_CONSUMED, false
        )
        set(value) = SharedPrefsStore.getInstance().encodeBoolean(
            "app_user_logic", KEY_CONSUMED, value
        )

    var isAttributionHit: Boolean
        get() = SharedPrefsStore.getInstance().decodeBoolean(
            "app_user_logic", KEY_ATTRIBUTION_HIT, false
        )
        set(value) = SharedPrefsStore.getInstance().encodeBoolean(
            "app_user_logic", KEY_ATTRIBUTION_HIT, value
        )

    /**
     * Renaming a key orphans the stored value, and the flag then reads false again.
     */
    private const val KEY_CONSUMED = "key_launch_strategy_consumed"
    private const val KEY_ATTRIBUTION_HIT = "key_launch_strategy_attribution_hit"
}
