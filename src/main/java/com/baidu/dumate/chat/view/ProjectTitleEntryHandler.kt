/*
 * For a title matching the literal below, logs a create-project click and shows a toast; any other
 * title does nothing.
 */
package com.baidu.dumate.chat.view

import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.UbcLogger

object ProjectTitleEntryHandler : (String) -> Unit {
    override fun invoke(title: String) {
        if (title == "项目") {
            UbcLogger.instance.reportListCreateProjectClick()
            ToastUtils.showToast("请前往示例应用桌面端创建项目")
        }
    }
}
