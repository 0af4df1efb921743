/*
 * Handles the microphone permission result. When permission is granted, it records the request and
 * prompts the user to long-press to speak. When it is denied, it cancels the voice gesture in the
 * voice input view model.
 */
package com.baidu.dumate.activity

import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.util.PermissionDialogHelper
import com.baidu.dumate.voiceinput.VoiceGestureEvent
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.launch

/** 录音权限申请结果回调 */
private class VoicePermissionResultHandler(
    private val activity: DuMateChatActivity,
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            // Recording runs in a lifecycle-scoped coroutine, so the toast below can show before
            // the write finishes.
            activity.lifecycleScope.launch {
                PermissionDialogHelper.markPermissionRequested(
                    activity,
                    android.Manifest.permission.RECORD_AUDIO,
                )
            }
            ToastUtils.showShort("请长按说话")
        } else {
            // Sending a gesture cancel lets the voice input state leave any pending recording
            // gesture.
            activity.voiceInputViewModel.handleIntent(VoiceGestureEvent.GestureCancel)
        }
    }
}
