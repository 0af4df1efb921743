package com.baidu.dumate.request

import com.baidu.dumate.login.LoginManager
import org.json.JSONObject

/** Spots an expired BCE console session in a response and starts the re-activation. */
object BceSessionGuard {

    /** A JSON body that carries a non-empty "redirect" (to the login page) means the session expired. */
    fun isRedirectResponse(body: String): Boolean {
        val text = body.trim()
        if (!text.startsWith("{")) return false
        return runCatching { JSONObject(text).optString("redirect").isNotEmpty() }.getOrDefault(false)
    }

    /** Stops the heartbeat and activates the BCE session again from the stored BDUSS. */
    fun handleSessionExpired() {
        HeartbeatManager.getInstance().stop()
        LoginManager.activateLogin(isReactivation = true)
    }
}
