/*
 * Logs a create-project exposure event only for the matching title; any other title does nothing.
 */
package com.baidu.dumate.chat.view

import com.baidu.ubc.UbcLogger

object ProjectTitleSecondaryHandler : (String) -> Unit {
    override fun invoke(title: String) {
        if (title == "项目") {
            UbcLogger.instance.reportListCreateProjectShow()
        }
    }
}
