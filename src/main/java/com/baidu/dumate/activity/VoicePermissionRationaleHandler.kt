/*
 * Callback for the microphone permission rationale that shows the same microphone permission
 * dialog on the chat activity, using the same title and description text.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

/** 录音权限解释回调 */
private class VoicePermissionRationaleHandler(private val activity: DuMateChatActivity) :
    (List<String>, () -> Unit) -> Unit {
    override fun invoke(permissions: List<String>, retry: () -> Unit) {
        PermissionDialogHelper.createPermissionDialog(
            activity,
            title = "\"DuMate\"请求使用麦克风",
            desc = "用于语音输入转文字功能",
        )
    }
}
