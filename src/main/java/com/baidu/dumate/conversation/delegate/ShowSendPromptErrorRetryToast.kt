/*
 * Shows the session_send_prompt_error string resource as a toast through ToastUtils when show is
 * called.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.ToastUtils

// 发送提问失败 Toast
class ShowSendPromptErrorRetryToast() {

    suspend fun show() {
        ToastUtils.show(R.string.session_send_prompt_error)
    }

}
