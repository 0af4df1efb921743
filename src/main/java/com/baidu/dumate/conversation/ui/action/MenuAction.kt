/*
 * Lists the five actions of a chat message menu. Each pairs a label string resource with an icon
 * drawable, so a menu can be built from the enum constants alone.
 */
package com.baidu.dumate.conversation.ui.action

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.baidu.dumate.R

/**
 * 对话消息菜单的操作类型
 */
enum class MenuAction(@StringRes val labelRes: Int, @DrawableRes val iconRes: Int) {
    COPY(R.string.chat_action_copy, R.drawable.ic_chat_action_copy),
    QUOTE(R.string.chat_action_quote, R.drawable.ic_chat_action_quote),
    SELECT_TEXT(R.string.chat_action_select_text, R.drawable.ic_chat_action_select_text),
    EDIT(R.string.chat_action_edit, R.drawable.ic_chat_action_edit),
    SHARE(R.string.chat_action_share, R.drawable.ic_chat_action_share)
}
