/*
 * Zero-argument callback that forwards to the activity's clearSession with no added logic.
 */
package com.baidu.dumate.activity

/** 重置到拍摄会话状态 → [DumateCameraActivity.clearSession]。 */
internal class ClearSessionAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() = activity.clearSession()
}
