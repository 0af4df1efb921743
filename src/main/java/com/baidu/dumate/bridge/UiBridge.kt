/*
 * Handles the "ui" namespace: alerts, toasts, app info, the history drawer, score checks and the
 * new-user benefit page. Drawer and score calls depend on the hosting activity implementing
 * DrawerHost or ScoreCheckHost. handle checks this with a safe cast on each call and answers with
 * an error object when the activity does not implement it. Most branches settle the callback at
 * once, but showAlert waits for a button and checkScore waits for the host to call back.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.activity.launch.NewUserPaywall
import com.baidu.dumate.request.PointsQuotaRequest
import com.baidu.dumate.widget.drawer.HistoryDrawerDelegate
import com.baidu.tzeditor.base.utils.ToastUtils
import org.json.JSONObject

/**
 * UI 桥接插件 — JS 方法: [showAlert], [showToast], [getAppInfo], [showDrawer], [hideDrawer], [checkScore], [showNewUserBenefit]
 * name = "ui"
 */
class UiBridge(private val activity: Activity) : BridgePlugin {

    override val name: String = "ui"

    /** 扩展接口：宿主需要提供抽屉控制能力 */
    interface DrawerHost {
        /**
         * May return null, which the drawer methods treat the same as a host without drawer
         * support.
         */
        fun getDrawerDelegate(): HistoryDrawerDelegate?
    }

    /** 扩展接口：宿主需要提供积分查询能力 */
    interface ScoreCheckHost {
        /**
         * The host runs the query and has to invoke callback with the result; that invocation is
         * what resolves the JS call.
         */
        fun requestScore(callback: (PointsQuotaRequest.QuotaCheckResult) -> Unit)
    }

    override fun handle(
        method: String,
        params: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        when (method) {
            "showAlert" -> {
                val title = params.optString("title", "")
                val message = params.optString("message", "")
                val confirmText = params.optString("confirmText", "确定")
                val cancelText = params.optString("cancelText", "取消")
                // Each button resolves the callback with action confirm or cancel rather than a
                // success flag.
                AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(confirmText) { _, _ ->
                        bridge.resolveCallback(callbackId, JSONObject().put("action", "confirm"))
                    }
                    .setNegativeButton(cancelText) { _, _ ->
                        bridge.resolveCallback(callbackId, JSONObject().put("action", "cancel"))
                    }
                    .show()
            }
            "showToast" -> {
                val message = params.optString("message", "")
                val duration = params.optInt("duration", 0)
                // duration is compared against 2: a value of 3 or more shows a long toast, while
                // 2, 0 or a missing value shows a short one.
                if (duration > 2) {
                    ToastUtils.showLong(message)
                } else {
                    ToastUtils.showShort(message)
                }
                bridge.resolveSuccess(callbackId)
            }
            "getAppInfo" -> {
                val info = JSONObject()
                info.put("appName", activity.getString(R.string.app_name))
                try {
                    val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    info.put("version", pInfo.versionName)
                    // Unlike the device plugin, build goes out here as a JSON number, not a
                    // string.
                    info.put("build", pInfo.longVersionCode)
                } catch (_: Exception) {
                }
                info.put("bundleId", activity.packageName)
                info.put("systemVersion", "Android ${Build.VERSION.RELEASE}")
                info.put("deviceModel", Build.MODEL)
                bridge.resolveCallback(callbackId, info)
            }
            "showDrawer" -> {
                val drawerHost = activity as? DrawerHost
                val delegate = drawerHost?.getDrawerDelegate()
                if (delegate != null) {
                    delegate.openDrawer()
                    bridge.resolveSuccess(callbackId)
                } else {
                    // The missing-drawer case still resolves, carrying only an error field.
                    bridge.resolveCallback(callbackId, JSONObject().put("error", "drawer not available"))
                }
            }
            "hideDrawer" -> {
                val drawerHost = activity as? DrawerHost
                val delegate = drawerHost?.getDrawerDelegate()
                if (delegate != null) {
                    delegate.closeDrawer()
                    bridge.resolveSuccess(callbackId)
                } else {
                    bridge.resolveCallback(callbackId, JSONObject().put("error", "drawer not available"))
                }
            }
            "checkScore" -> {
                val scoreHost = activity as? ScoreCheckHost
                if (scoreHost != null) {
                    scoreHost.requestScore(ScoreResultCallback(bridge, callbackId))
                } else {
                    bridge.resolveCallback(callbackId, JSONObject().put("error", "score check not available"))
                }
            }
            "showNewUserBenefit" -> {
                // The pending flag is set first and the page is answered next. Only a
                // DuMateWebActivity is then finished; other hosts stay open.
                NewUserPaywall.markPendingShow()
                bridge.resolveSuccess(callbackId)
                if (activity is DuMateWebActivity) {
                    activity.finish()
                }
            }
            else -> {
                // Unknown methods show a toast naming the method and still resolve as success,
                // whereas the other plugins answer them with a failure.
                ToastUtils.showLong("Native: $method called")
                bridge.resolveSuccess(callbackId)
            }
        }
    }
}
