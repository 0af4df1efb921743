/*
 * Callback for a denied microphone permission that shows the microphone permission dialog, with
 * its title and description, on the chat activity.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

/** 录音权限被拒回调 */
private class VoicePermissionDeniedHandler(private val activity: DuMateChatActivity) :
    (List<String>) -> Unit {
    override fun invoke(deniedList: List<String>) {
        PermissionDialogHelper.createPermissionDialog(
            activity,
            title = "\"DuMate\"请求使用麦克风",
            desc = "用于语音输入转文字功能",
        )
    }
}
