/*
 * Shows the session_create_error string resource as a toast through ToastUtils whenever show is
 * called.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.ToastUtils

// 创建会话失败 Toast
class ShowSessionCreateErrorToast() {

    suspend fun show() {
        ToastUtils.show(R.string.session_create_error)
    }

}
