/*
 * Loads one project's detail by ID and dismisses the progress dialog. It then shows a text dialog
 * with the session and job counts followed by the full JSON, or the error message.
 */
package com.baidu.dumate.activity.debug

import androidx.appcompat.app.AlertDialog
import com.baidu.dumate.request.ProjectRequests
import com.baidu.tzeditor.base.utils.JsonUtil

/**
 * 调试页：项目详情加载。
 *
 * 请求指定项目的详情，关闭进度框后以对话框展示合并结果或失败原因。
 */
class ProjectDetailLoader(
    private val progress: AlertDialog,
    private val projectId: String,
    private val activity: DuMateDebugActivity,
) {
    suspend fun run() {
        val r = runCatching { ProjectRequests().loadProjectDetail(projectId) }
        progress.dismiss()
        r.onSuccess { project ->
            DuMateDebugActivity.showTextDialogOf(activity,
                "项目详情合并结果成功",
                "普通任务 ${project.sessions.size} 个，定时任务 ${project.jobs.size} 个\n\n" + JsonUtil.toJson(
                    project))
        }
        // Uses toString when the exception has no message, so the dialog body always has text.
        r.onFailure { e ->
            DuMateDebugActivity.showTextDialogOf(activity, "项目详情请求失败", e.message ?: e.toString())
        }
    }
}
