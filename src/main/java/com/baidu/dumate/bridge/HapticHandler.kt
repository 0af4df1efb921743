/*
 * Plays a single vibration for the page's "vibrate" request, picking duration and strength from an
 * intensity name, then reports success through the bridge.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import org.json.JSONObject

/**
 * 触觉反馈 Bridge 插件
 */
class HapticHandler(
    private val activity: Activity
) : BridgePlugin {

    override val name: String
        get() = "haptic"

    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "vibrate" -> {
                val intensity = params.optString("intensity", "medium")
                val duration: Long
                val amplitude: Int
                // Any value other than "light" or "heavy", including a missing one, gets the
                // medium profile: 100 ms at amplitude 128 on the 1–255 scale.
                when (intensity) {
                    "light"  -> { duration = 30; amplitude = 50 }
                    "heavy"  -> { duration = 200; amplitude = 255 }
                    else     -> { duration = 100; amplitude = 128 }
                }
                // From Android 12 the vibrator is obtained through VibratorManager; earlier
                // versions use the older vibrator service.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    val vm = activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                    vm.defaultVibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude))
                } else {
                    @Suppress("DEPRECATION")
                    val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude))
                }
                // Reached only if vibrate did not throw; an exception instead surfaces through
                // WebBridge.dispatch as a failure callback.
                bridge.resolveSuccess(callbackId)
            }
            else -> bridge.sendCallback(callbackId, JSONObject()
                .put("success", false)
                .put("error", "unknown method: $method"))
        }
    }
}
