/*
 * Drawer click handler that opens the project detail screen for the clicked item, using the
 * Context given at construction.
 */
package com.baidu.dumate.chat.view

import android.content.Context
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.project.ProjectDetailActivity

class OpenProjectItemHandler(private val context: Context) : (DrawerItem.Project) -> Unit {
    override fun invoke(item: DrawerItem.Project) {
        ProjectDetailActivity.start(context, item.item)
    }
}
