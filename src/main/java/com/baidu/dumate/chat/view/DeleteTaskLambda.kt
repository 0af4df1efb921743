/*
 * No-argument callback that hands its task to the view's menu delete request.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.model.DrawerItem

class DeleteTaskLambda(private val view: DuMateHistoryDrawerView, private val task: DrawerItem.Task) : () -> Unit {
    override fun invoke() { view.requestDeleteFromMenu(task) }
}
