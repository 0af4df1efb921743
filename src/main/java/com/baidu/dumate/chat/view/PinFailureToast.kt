/*
 * Shows a failure toast whose text depends on whether pinning or unpinning was attempted.
 */
package com.baidu.dumate.chat.view

import com.baidu.tzeditor.base.utils.ToastUtils

internal suspend fun showPinFailureToast(targetPinned: Boolean) {
    val msg = if (targetPinned) "\u7f6e\u9876\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" else "\u53d6\u6d88\u7f6e\u9876\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
    ToastUtils.showText(msg)
}
