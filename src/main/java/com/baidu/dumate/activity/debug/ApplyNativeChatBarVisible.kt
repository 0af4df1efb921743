/*
 * Suspends on the preference write first, so the activity's bar changes only after that call
 * returns.
 */
package com.baidu.dumate.activity.debug

import com.baidu.dumate.store.UserPreferences

/**
 * 底部状态栏是否显示 — 先通过 [UserPreferences.setNativeChatStatusBarVisible] 持久化，
 * 再应用到当前 [DuMateDebugActivity] 实例。
 */
suspend fun DuMateDebugActivity.applyNativeChatBarVisible(visible: Boolean) {
    UserPreferences.getInstance(this).setNativeChatStatusBarVisible(visible)
    setNativeChatBarVisible(visible)
}
