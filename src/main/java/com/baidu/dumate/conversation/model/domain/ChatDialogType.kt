/*
 * Tags the two kinds of chat dialog, each with its string tag.
 */
package com.baidu.dumate.conversation.model.domain

enum class ChatDialogType(val tag: String) {
    /** 问题对话框 */
    QUESTION("question"),
    /** 权限请求对话框 */
    PERMISSION("permission");
}
