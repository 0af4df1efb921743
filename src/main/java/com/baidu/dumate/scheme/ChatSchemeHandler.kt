/*
 * Opens DuMateChatActivity for the "/chat/open" scheme path. Both entry points lead into
 * handleChat, which reads the query parameters, parses logExtra and may report a clipboard click.
 * It then builds the launch Intent inside a deferred lambda. When login is required and the user
 * is logged out, the lambda runs only after a successful login, and that login needs an Activity.
 * Otherwise it runs at once.
 */
package com.baidu.dumate.scheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.ubc.DumateUbcManager
import org.json.JSONObject

class ChatSchemeHandler : SchemeHandler {
    override fun getPaths(): List<String> = listOf("/chat/open")

    override fun handle(uri: Uri, params: Map<String, String>): SchemeResult {
        // No Activity is passed on this path, so a link with loginRequired=true from a logged-out
        // user fails in handleChat instead of prompting a login.
        val context = BaseApplication.getContext()
            ?: return SchemeResult.Failure(SchemeError.HandlerNotFoundError("/chat/open"))
        return handleChat(context, null, uri, params)
    }

    override fun handleInActivity(activity: Activity, uri: Uri, params: Map<String, String>): SchemeResult {
        return handleChat(activity, activity, uri, params)
    }

    private fun handleChat(
        context: Context,
        activity: Activity?,
        uri: Uri,
        params: Map<String, String>
    ): SchemeResult {
        val sessionId = params["sessionId"]
        val title = params["title"]
        val skills = params["skills"]
        val plugins = params["plugins"]
        val query = params["query"]
        // toBooleanStrictOrNull accepts only the exact strings "true" and "false". So values such
        // as "1" or "TRUE" leave autoSend false.
        val autoSend = params["autoSend"]?.toBooleanStrictOrNull() ?: false
        val files = params["files"]

        val action = params["action"]

        val boosterTaskId = params["boosterTaskId"]
        val boosterTaskType = params["boosterTaskType"]

        val entryFromValue = params["entryFrom"]?.trim()
        val entryFrom = entryFromValue
        val loginRequired = params["loginRequired"]?.toBooleanStrictOrNull() ?: false

        // Falls back to "passive_ask" when "passive_ask_type" is missing or empty
        val passiveAskType = params["passive_ask_type"]?.let { value ->
            value.takeIf { it.isNotEmpty() } ?: params["passive_ask"]
        } ?: params["passive_ask"]


        // A missing or blank logExtra becomes an empty object. Only malformed JSON fails the whole
        // scheme, and it does so before any reporting or launch.
        val logExtra = params["logExtra"].parseLogExtra()
            ?: return SchemeResult.Failure(SchemeError.InvalidUrlError)
        
        val logExtraMap = mutableMapOf<String, Any>()
        // Each value is flattened with optString, so a nested object or array is stored as its
        // JSON text.
        logExtra.keys().forEach { key ->
            logExtraMap[key] = logExtra.optString(key)
        }
        
        if (params["isFromClipboard"] == "1") {
            val logInfos = logExtraMap.map { Pair(it.key, it.value) }.toTypedArray()
            DumateUbcManager.reportPasswordClick(*logInfos)
        }

        // The launch is wrapped in a lambda so it can run either now or from the login callback.
        // FLAG_ACTIVITY_NEW_TASK is required because the context may be the application context.
        val handleResult = {
            val intent = Intent(context, DuMateChatActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                Intent.FLAG_ACTIVITY_SINGLE_TOP or 
                Intent.FLAG_ACTIVITY_NEW_TASK
            )

            if (!sessionId.isNullOrEmpty()) {
                intent.putExtra("sessionId", sessionId)
                // The title is forwarded only together with a non-empty sessionId. Without a
                // sessionId it is dropped.
                intent.putExtra("title", title)
            }

            if (!skills.isNullOrEmpty()) {
                intent.putExtra("skills", skills)
            }

            if (!plugins.isNullOrEmpty()) {
                intent.putExtra("plugins", plugins)
            }

            if (!entryFrom.isNullOrEmpty()) {
                intent.putExtra("entryFrom", entryFrom)
            }

            if (!query.isNullOrEmpty()) {
                intent.putExtra("query", query)
            }
            if (!passiveAskType.isNullOrEmpty()) {
                intent.putExtra("passive_ask_type", passiveAskType)
            }

            if (autoSend) {
                intent.putExtra("autoSend", true)
                // The full scheme URI and any files reach the activity only when autoSend is true.
                intent.putExtra("schema", uri.toString())
                if (!files.isNullOrEmpty()) {
                    intent.putExtra("files", files)
                }
            }

            if (!action.isNullOrEmpty()) {
                intent.putExtra("action", action)
            }


            if (!boosterTaskId.isNullOrEmpty()) {
                intent.putExtra("boosterTaskId", boosterTaskId)
            }
            if (!boosterTaskType.isNullOrEmpty()) {
                intent.putExtra("boosterTaskType", boosterTaskType)
            }

            context.startActivity(intent)
        }

        if (loginRequired && !LoginManager.isLogin) {
            if (activity == null) {
                // This is reached only from handle(), where the activity is null.
                return SchemeResult.Failure(SchemeError.CustomError(-1, "Activity 不可用"))
            }
            LoginManager.login(
                activity,
                "登录",
                "chat_scheme",
                object : LoginCallback() {
                    override fun onLoginSuccess() {
                        handleResult()
                    }

                    // A failed login launches nothing, yet the method still returns Success below.
                    override fun onLoginFailure() {}
                },
                logExtra.toString()
            )
        } else {
            handleResult()
        }

        // Success is returned even while the launch waits on login. A missing sessionId is
        // reported as an empty string.
        return SchemeResult.Success(mapOf("sessionId" to (sessionId ?: "")))
    }

    /**
     * Returns an empty JSONObject for null, empty or whitespace-only input. For text that is not a
     * valid JSON object it returns null.
     */
    fun String?.parseLogExtra(): JSONObject? = if (this.isNullOrBlank()) {
        JSONObject()
    } else {
        runCatching { JSONObject(this!!) }.getOrNull()
    }

    companion object
}
