package com.baidu.dumate.scheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.tzeditor.base.model.BaseApplication

/**
 * 任务列表调度处理器
 * 处理 
 *   /jobList/open
 */
class JobListSchemeHandler : SchemeHandler {

    override fun getPaths(): List<String> {
        return listOf(
            "/jobList/open",
        )
    }

    /**
     * 处理外部场景触发的Scheme，使用 Application 的 Context 启动页面。
     *
     * @param uri Scheme 的 Uri
     * @param data URL 的参数
     * @return 返回 SchemeResult，Success 或 Failure
     */
    override fun handle(uri: Uri, data: Map<String, String>): SchemeResult {
        val ctx = BaseApplication.getContext()
        // A missing Application context is reported as HandlerNotFoundError; no separate error type
        // exists for it.
        if (ctx == null) {
            return SchemeResult.Failure(SchemeError.HandlerNotFoundError("/jobList/open"))
        }
        return startScheduledTask(ctx, data)
    }

    override fun handleInActivity(activity: Activity, uri: Uri, data: Map<String, String>): SchemeResult {
        return startScheduledTask(activity, data)
    }

    /**
     * Shared by both entry points, so the context may be the Application or an Activity.
     */
    fun startScheduledTask(context: Context, data: Map<String, String>): SchemeResult {
        val boosterTaskId = data["boosterTaskId"]
        val boosterTaskType = data["boosterTaskType"]

        // 跳转到 DuMateChatActivity，并传入 scheduledTask action
        val intent = Intent(context, DuMateChatActivity::class.java).apply {
            // 设置 Flags: 如果 DuMateChatActivity 已经在栈顶，则复用它
            // FLAG_ACTIVITY_NEW_TASK 允许从非 Activity 的 Context 启动
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            putExtra("action", "scheduledTask")
            // Absent or empty parameters are left out, so the receiver sees no extra instead of an
            // empty string.
            if (!boosterTaskId.isNullOrEmpty()) {
                putExtra("boosterTaskId", boosterTaskId)
            }
            if (!boosterTaskType.isNullOrEmpty()) {
                putExtra("boosterTaskType", boosterTaskType)
            }
        }
        // NEW_TASK lets this run with the Application context from handle().
        context.startActivity(intent)
        return SchemeResult.Success()
    }
}
