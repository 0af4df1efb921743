/*
 * Asks a cloud-control endpoint whether the homepage moment feature is enabled, and only while the
 * user is not logged in. It stores the answer in HomepageMomentSwitch. queryMomentSwitch launches
 * a coroutine that fetches the flag, hands it to an optional callback and then applies it.
 * queryMomentOnce adds an atomic gate in front of that path. The nested data classes are the
 * Gson-mapped request body and response.
 */
package com.baidu.dumate.request

import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName
import app.settings.cloud.HomepageMomentSwitch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 云控接口: /nologin/homepage/moment/control
 *
 * 查询首页 moment 开关
 */
object HomepageMomentControlRequest {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later queries, and
     * Dispatchers.Main runs both the callback and applySwitch on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * This becomes true when queryMomentOnce starts a query, and is cleared only when that query
     * returns null.
     */
    private val queryPending = AtomicBoolean(false)

    data class HomepageMoment(
        @SerializedName("enabled") val enabled: Boolean? = null
    )

    data class Result(
        @SerializedName("homepageMoment") val homepageMoment: HomepageMoment? = null
    )

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: Result? = null
    )

    data class Body(
        @SerializedName("deviceId") val deviceId: String,
        @SerializedName("deviceType") val deviceType: String,
        @SerializedName("appInfo") val appInfo: AppInfo,
        @SerializedName("deviceInfo") val deviceInfo: DeviceInfo
    )

    data class AppInfo(
        @SerializedName("dumateAppVer") val dumateAppVer: String
    )

    data class DeviceInfo(
        @SerializedName("os") val os: String
    )

    /** 刷新云控开关 */
    fun refreshMomentSwitch() {
        queryMomentSwitch()
    }

    /**
     * 查询云控开关。
     */
    fun queryMomentSwitch(onResult: ((Boolean?) -> Unit)? = null) {
        if (!HomepageMomentSwitch.isNotLoggedIn()) return
        scope.launch {
            val enabled = fetchMomentEnabled()
            // The callback runs before applySwitch, so it sees the raw result first.
            onResult?.invoke(enabled)
            applySwitch(enabled)
        }
    }

    /** 只查询一次；查询失败时允许再次查询 */
    fun queryMomentOnce() {
        if (!HomepageMomentSwitch.isNotLoggedIn()) return
        // Only the caller that flips false to true goes on, so concurrent or repeated calls are
        // dropped.
        if (!queryPending.compareAndSet(false, true)) return
        queryMomentSwitch { enabled ->
            if (enabled == null) {
                // A null result covers an exception, a non-zero code or a missing field, so
                // clearing the flag permits a retry, while a true or false answer keeps it set.
                queryPending.set(false)
            }
        }
    }

    private fun applySwitch(enabled: Boolean?) {
        HomepageMomentSwitch.updateCloudValue(enabled)
        AppLogger.info("HomepageMomentControl", "homepage moment switch updated: ${HomepageMomentSwitch.describe()}")
    }

    private suspend fun fetchMomentEnabled(): Boolean? {
        val context = DuMateApplication.getContext()

        val deviceId = DeviceIdUtil.getPrefixedCuid(context)
        val body = Body(
            deviceId = deviceId ?: "",
            deviceType = "mobile",
            appInfo = AppInfo(dumateAppVer = "1.17.0.10"),
            deviceInfo = DeviceInfo(os = "android")
        )

        try {
            val resp = ApiClient.Instance.postBodyWithRetry(
                "/nologin/homepage/moment/control",
                tag = "HomepageMomentControl",
                body = body,
                clazz = Response::class.java
            )
            // When the code field is absent, code stays -1, so that reply is not treated as
            // success.
            if (resp?.code == 0) {
                return resp.result?.homepageMoment?.enabled
            }
        } catch (e: Exception) {
            AppLogger.error("HomepageMomentControl", "query failed: ${e.message}")
        }
        return null
    }
}
