/*
 * Shows the send-prompt failure message, session_send_prompt_error, as a toast through ToastUtils
 * on each show call.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.ToastUtils

// 发送提问失败 Toast
class ShowSendPromptErrorToast() {

    suspend fun show() {
        ToastUtils.show(R.string.session_send_prompt_error)
    }

}
