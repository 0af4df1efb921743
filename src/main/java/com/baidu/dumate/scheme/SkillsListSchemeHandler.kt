/*
 * Opens DuMateChatActivity in skill-list mode for "/skillsList/open", forwarding the optional
 * booster parameters as extras. Both entries share openSkillsList: the Activity entry starts from
 * the caller's Activity, and the context-free entry uses the application context, failing with
 * HandlerNotFoundError when none is available.
 */
package com.baidu.dumate.scheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.tzeditor.base.model.BaseApplication

/**
 * 技能列表 Scheme：path = /skillsList/open。
 * 参数（均可选）：
 * - boosterTaskId
 * - boosterTaskType
 */
class SkillsListSchemeHandler : SchemeHandler {
    override fun getPaths() = listOf("/skillsList/open")

    override fun handleInActivity(activity: Activity, uri: Uri, params: Map<String, String>): SchemeResult =
        openSkillsList(activity, params)

    override fun handle(uri: Uri, params: Map<String, String>): SchemeResult {
        val context = BaseApplication.getContext()
            ?: return SchemeResult.Failure(SchemeError.HandlerNotFoundError("/skillsList/open"))
        return openSkillsList(context, params)
    }

    private fun openSkillsList(context: Context, extras: Map<String, String>): SchemeResult {
        val boosterTaskId = extras["boosterTaskId"]
        val boosterTaskType = extras["boosterTaskType"]
        val intent = Intent(context, DuMateChatActivity::class.java).apply {
            // NEW_TASK is needed when starting from the application context in handle. SINGLE_TOP
            // plus CLEAR_TOP reuse an existing DuMateChatActivity on the back stack instead of
            // stacking a new one.
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            putExtra("action", "skillList")
            // An empty value, as from "?boosterTaskId=", is left out, so the activity sees no
            // extra rather than an empty string.
            if (!boosterTaskId.isNullOrEmpty()) {
                putExtra("boosterTaskId", boosterTaskId)
            }
            if (!boosterTaskType.isNullOrEmpty()) {
                putExtra("boosterTaskType", boosterTaskType)
            }
        }
        context.startActivity(intent)
        // Success only means startActivity returned; nothing here checks how the activity handles
        // the extras.
        return SchemeResult.Success()
    }
}
