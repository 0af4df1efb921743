/*
 * Fetches the project list from the repository, dismisses the progress dialog, then shows a text
 * dialog with either the project count and the list as JSON, or the error message.
 */
package com.baidu.dumate.activity.debug

import androidx.appcompat.app.AlertDialog
import com.baidu.dumate.request.ProjectRepository
import com.baidu.tzeditor.base.utils.JsonUtil

/**
 * 调试页：活跃项目列表加载。
 *
 * 请求活跃项目列表，关闭进度框后以对话框展示项目数与列表内容，或失败原因。
 */
class ActiveProjectsLoader(
    private val progress: AlertDialog,
    private val activity: DuMateDebugActivity,
) {
    suspend fun run() {
        val r = runCatching { ProjectRepository().fetchProjects() }
        // Runs before either outcome is handled, so the progress dialog closes on success and on
        // failure.
        progress.dismiss()
        r.onSuccess { items ->
            DuMateDebugActivity.showTextDialogOf(activity,
                "GET /projects?status=active&page=1&pageSize=10000 成功",
                "共 ${items.size} 个项目\n\n" + JsonUtil.toJson(items))
        }
        r.onFailure { e ->
            DuMateDebugActivity.showTextDialogOf(activity,
                "GET /projects?status=active&page=1&pageSize=10000 失败",
                e.message ?: e.toString())
        }
    }
}
