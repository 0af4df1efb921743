/*
 * Reads and writes three growth-related boolean flags in SharedPrefsStore under the storeId store,
 * each defaulting to false when unset. Every getter and setter goes straight to the store on each
 * access, so nothing is held in this object.
 */
package com.baidu.dumate.module.growth

import com.baidu.dumate.store.SharedPrefsStore

/**
 * 登录成长相关的偏好标志。
 */
object GrowthPreferences {

    private const val storeId = "app_user_logic"

    /**
     * isSessionInitialSigninPending reads and writes through this helper pair, whose store key
     * does not match the property name.
     */
    private fun isAutoSigninPending(): Boolean =
        SharedPrefsStore.getInstance().decodeBoolean(storeId, "key_auto_signin_pending_growth_dialog", false)

    private fun setAutoSigninPending(v: Boolean) =
        SharedPrefsStore.getInstance().encodeBoolean(storeId, "key_auto_signin_pending_growth_dialog", v)

    // --- 自动签到状态 ---

    var isSessionInitialSigninPending: Boolean
        get() = isAutoSigninPending()
        set(v) { setAutoSigninPending(v) }

    // --- 引导浮窗 ---

    var isGuideOverlayShown: Boolean
        get() = SharedPrefsStore.getInstance().decodeBoolean(storeId, "key_growth_guide_overlay_shown", false)
        set(v) { SharedPrefsStore.getInstance().encodeBoolean(storeId, "key_growth_guide_overlay_shown", v) }

    // --- 运营 H5 弹窗 ---

    var isOpDialogShown: Boolean
        get() = SharedPrefsStore.getInstance().decodeBoolean(storeId, "key_growth_op_dialog_shown", false)
        set(v) { SharedPrefsStore.getInstance().encodeBoolean(storeId, "key_growth_op_dialog_shown", v) }
}
