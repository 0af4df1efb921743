/*
 * Relays a web page's "send" bridge call to the injected send function and reports the outcome
 * through the bridge callback. It checks login first, then reads the "message" object. Inside one
 * child scope, it starts the optional quota refresh alongside resolving the session id and sending
 * the message as a Gson-parsed map. Each failure stage maps to its own error string in the
 * callback. Cancellation is rethrown at every catch so that cancelling `scope` stops the work.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import com.baidu.dumate.conversation.send.PromptResponse
import com.baidu.dumate.conversation.send.PromptValidationException
import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.message.EventMessage

/**
 * The session resolver and the send function are supplied by the caller; a null quota-refresh or
 * success hook is simply skipped.
 */
class SendPromptPlugin(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val resolveSessionId: suspend () -> String,
    private val sendPrompt: suspend (sessionId: String, message: Map<String, Any>) -> PromptResponse,
    private val onQuotaRefresh: (suspend () -> Unit)?,
    private val onSendSuccess: (() -> Unit)?
) : BridgePlugin {

    override val name: String = "sendPrompt"

    companion object {
        private val gson = Gson()
        /**
         * The TypeToken keeps the generic `Map<String, Any>` type, so Gson builds a map instead of
         * an arbitrary object; by Gson's default, JSON numbers become Double values.
         */
        private val mapType = object : TypeToken<Map<String, Any>>() {}.type
    }

    override fun handle(
        method: String,
        params: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        AppLogger.info("DuMateBridge", "SendPromptPlugin handle: method=$method")
        // Any method other than "send" is answered at once on the calling thread with
        // "unknown_method".
        when (method) {
            "send" -> scope.launch {
                try {
                    handleMessage(params, callbackId, bridge)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    AppLogger.error(
                        "DuMateBridge",
                        "SendPromptPlugin unexpected error: ${e.message}"
                    )
                    bridge.sendCallback(
                        callbackId,
                        JSONObject().put("success", false).put("error", "unknown_error")
                    )
                }
            }

            else -> bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "unknown_method")
            )
        }
    }

    private suspend fun handleMessage(params: JSONObject, callbackId: String, bridge: WebBridge) {
        if (!LoginManager.isLoggedIn()) {
            // Show the login flow on the main thread, then report that login is needed
            withContext(Dispatchers.Main) {
                LoginManager.startLogin(activity, "", "", null)
            }
            bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "login_required")
            )
            // The callback reports "login_required" without waiting for the login flow to finish.
            return
        }

        val message = params.optJSONObject("message")
        if (message == null) {
            bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "invalid_message")
            )
            return
        }

        // `coroutineScope` waits for the quota-refresh child as well as the send, so
        // `handleMessage` returns only after both have finished.
        coroutineScope {
            // Quota refresh runs alongside the send; its failures are only logged
            onQuotaRefresh?.let { refresh ->
                launch {
                    try {
                        refresh()
                    } catch (e: Throwable) {
                        // Catching Throwable keeps refresh errors away from the send, but
                        // cancellation still has to propagate so the child can be cancelled.
                        if (e is CancellationException) throw e
                        AppLogger.warn(
                            "DuMateBridge",
                            "SendPromptPlugin quota refresh failed: ${e.message}"
                        )
                    }
                }
            }

            val sessionId = try {
                resolveSessionId()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLogger.error(
                    "DuMateBridge",
                    "SendPromptPlugin session create failed: ${e.message}"
                )
                bridge.sendCallback(
                    callbackId,
                    JSONObject().put("success", false).put("error", "session_create_failed")
                )
                // This exits only the scope block; the send is skipped, but the quota refresh
                // already launched still runs to completion.
                return@coroutineScope
            }

            sendMessage(sessionId, message, callbackId, bridge)
        }
    }

    private suspend fun sendMessage(
        sessionId: String,
        message: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        val rawMessage = try {
            // Any Gson parse error, or a null result caught by `!!`, becomes
            // "invalid_message_format".
            gson.fromJson<Map<String, Any>>(message.toString(), mapType)!!
        } catch (e: Exception) {
            bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "invalid_message_format")
            )
            return
        }

        try {
            sendPrompt(sessionId, rawMessage)
            // Success is reported to the page before the success hook runs and the event code is
            // posted.
            bridge.resolveSuccess(callbackId)
            onSendSuccess?.invoke()
            EventMessage.postCode(1196)
        } catch (e: CancellationException) {
            throw e
        } catch (e: PromptValidationException) {
            AppLogger.error(
                "DuMateBridge",
                "SendPromptPlugin invalid message: ${e.message}"
            )
            bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "invalid_message")
            )
        } catch (e: Exception) {
            AppLogger.error(
                "DuMateBridge",
                "SendPromptPlugin send failed: ${e.message}"
            )
            bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "send_failed")
            )
        }
    }
}
