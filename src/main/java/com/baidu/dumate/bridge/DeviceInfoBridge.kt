/*
 * Answers the JS bridge namespace "device". For getAppInfo it gathers the app name, package name,
 * OS release and device model into one JSON object and resolves the caller's callback with it. Any
 * other method gets a failure payload through sendCallback.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.os.Build
import com.baidu.dumate.R
import org.json.JSONObject

/**
 * 设备信息桥接插件 — JS 方法: [getAppInfo]
 * name = "device"
 */
class DeviceInfoBridge(private val activity: Activity) : BridgePlugin {

    override val name: String = "device"

    override fun handle(
        method: String,
        params: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        when (method) {
            "getAppInfo" -> {
                val info = JSONObject()
                info.put("appName", activity.getString(R.string.app_name))
                // If the package lookup throws, version and build are left out and the rest of the
                // info is still returned.
                try {
                    val pInfo = activity.packageManager.getPackageInfo(
                        activity.packageName, 0
                    )
                    info.put("version", pInfo.versionName)
                    // Build is sent as a string here, e.g. a version code of 42 becomes "42".
                    info.put("build", pInfo.longVersionCode.toString())
                } catch (_: Exception) {
                }
                info.put("bundleId", activity.packageName)
                info.put("systemVersion", "Android ${Build.VERSION.RELEASE}")
                info.put("deviceModel", Build.MODEL)
                bridge.resolveCallback(callbackId, info)
            }
            else -> {
                bridge.sendCallback(
                    callbackId,
                    JSONObject().put("success", false).put("error", "unknown method: $method")
                )
            }
        }
    }
}
