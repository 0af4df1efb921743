/*
 * No-argument callback that asks the view to show its rename dialog for the task.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.model.DrawerItem

class RenameTaskLambda(private val view: DuMateHistoryDrawerView, private val task: DrawerItem.Task) : () -> Unit {
    override fun invoke() { view.showRenameDialogFromRequest(task) }
}
