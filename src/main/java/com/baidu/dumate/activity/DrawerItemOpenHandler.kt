/*
 * Drawer task callback that forwards each opened task to the chat activity's openDrawerTask
 * method.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.chat.model.DrawerItem

internal class DrawerItemOpenHandler(
    private val activity: DuMateChatActivity
) : (DrawerItem.Task) -> Unit {
    override fun invoke(opened: DrawerItem.Task) {
        activity.openDrawerTask(opened)
    }
}
