/*
 * Answers the web page's `permission` bridge calls. handle dispatches by method name,
 * checkPermission reports whether app notifications are enabled, and openSettings sends the user
 * to a system settings screen. Replies go back on the caller's callbackId as JSON with a success
 * flag, and unknown methods get an error.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import org.json.JSONObject

/**
 * Handles `permission` bridge calls.
 */
class PermissionBridgeHandler(
    private val activity: Activity,
) : BridgePlugin {

    override val name: String = "permission"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "checkPermission" -> checkPermission(params, callbackId, bridge)
            "openSettings" -> openSettings(params, callbackId, bridge)
            else -> bridge.sendCallback(callbackId,
                JSONObject().put("success", false).put("error", "unknown method: $method"))
        }
    }

    private fun checkPermission(params: JSONObject, callbackId: String, bridge: WebBridge) {
        // A missing type reads as an empty string and receives the unsupported-type error.
        when (val type = params.optString("type", "")) {
            "notification" -> {
                val enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled()
                bridge.sendCallback(callbackId,
                    JSONObject().put("success", true).put("granted", enabled))
            }
            else -> bridge.sendCallback(callbackId,
                JSONObject().put("success", false).put("error", "unsupported permission type: $type"))
        }
    }

    private fun openSettings(params: JSONObject, callbackId: String, bridge: WebBridge) {
        // Any other type, including none, opens the app details screen.
        if (params.optString("type", "") == "notification") {
            openNotificationSettings()
        } else {
            openAppDetailsSettings()
        }
        // Success is sent once startActivity returns; it says nothing about what the user changes
        // there.
        bridge.resolveSuccess(callbackId)
    }

    private fun openNotificationSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }

    private fun openAppDetailsSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The details screen is addressed by a package: URI rather than an extra.
            data = Uri.fromParts("package", activity.packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }
}
