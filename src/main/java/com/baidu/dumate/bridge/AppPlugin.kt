/*
 * Answers web-bridge calls in the "app" namespace: openMine logs in, then opens the settings
 * screen; openPoints hands off to a static helper; any other method just reports success. Failures
 * reply with success false plus an error text, and thrown exceptions become such a reply.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.Intent
import com.baidu.dumate.activity.DuMateSettingActivity
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import org.json.JSONObject

class AppPlugin(private val activity: Activity) : BridgePlugin {

    /**
     * Set while a login for openMine is pending, and cleared on each outcome, including a thrown
     * exception.
     */
    private var openingMine = false

    override val name: String
        get() = "app"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        try {
            when (method) {
                "openMine" -> {
                    if (activity.isFinishing || activity.isDestroyed) {
                        bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", "activity is finishing"))
                    } else if (openingMine) {
                        bridge.resolveSuccess(callbackId)
                    } else {
                        openingMine = true
                        LoginManager.login(activity, "", "open_mine", object : LoginCallback() {
                            override fun onLoginSuccess() {
                                // The activity may have finished while login was in progress, so
                                // it is checked again before starting the screen.
                                if (activity.isFinishing || activity.isDestroyed) {
                                    openingMine = false
                                    bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", "activity destroyed"))
                                } else {
                                    activity.startActivity(Intent(activity, DuMateSettingActivity::class.java))
                                    openingMine = false
                                    bridge.resolveSuccess(callbackId)
                                }
                            }

                            override fun onLoginFailure() {
                                openingMine = false
                                bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", "login failed"))
                            }
                        })
                    }
                }
                "openPoints" -> {
                    DuMateSettingActivity.openPoints(activity)
                    bridge.resolveSuccess(callbackId)
                }
                else -> bridge.resolveSuccess(callbackId)
            }
        } catch (e: Exception) {
            // Reset because the exception may come from LoginManager.login after the flag was set,
            // and it would otherwise stop every later openMine.
            openingMine = false
            bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", e.message ?: "app plugin failed"))
        }
    }
}
