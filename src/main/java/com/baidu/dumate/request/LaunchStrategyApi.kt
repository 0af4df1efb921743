/*
 * Posts device identifiers to the launch-strategy endpoint with retry and returns the strategy
 * result. Anything but a successful, non-null result is thrown as an IOException.
 */
package com.baidu.dumate.request

import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.bean.LaunchStrategyBean
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.ubc.DumateCommonParams
import java.io.IOException

/**
 * 启动策略接口 — /nologin/mobile/launch/strategy（Body 传参）
 */
class LaunchStrategyApi {

    /**
     * The identity hash gives each instance its own tag, such as "LaunchStrategy-12345", so
     * clearCache cancels only this instance's requests.
     */
    private val tag = "${TAG}-${System.identityHashCode(this)}"

    /**
     * 返回空策略、响应缺失/错误时均抛出 [IOException]。
     */
    suspend fun fetchLaunchStrategy(): LaunchStrategyBean.Result {
        val context = DuMateApplication.getAppContext()
        // A null identifier becomes an empty string, so no body value is null.
        val deviceId = DeviceIdUtil.getPrefixedCuid(context)
            ?: ""
        // Any exception while reading the package source is swallowed and gives an empty
        // packageId.
        val packageId = runCatching {
            DumateCommonParams().from
        }.getOrNull().orEmpty()
        val cuid = DeviceIdUtil.getCuid(context.applicationContext)
            ?: ""
        val oaid = DeviceIdUtil.fetchOaidWithTimeout(context)
        val body = mapOf(
            "appType" to "android",
            "deviceId" to deviceId,
            "packageId" to packageId,
            "cuid" to cuid,
            "oaid" to oaid
        )
        val bean = ApiClient.Instance.postBodyWithRetry(
            path = PATH,
            tag = tag,
            body = body,
            clazz = LaunchStrategyBean::class.java
        )
        // A null bean, a non-zero code, success=false or a null result each fall through to the
        // exception. In its message, the fields of a missing bean print as "null".
        if (bean != null && bean.code == 0 && bean.success && bean.result != null) {
            return bean.result
        }
        throw IOException(
            "launch strategy failed: code=${bean?.code} success=${bean?.success} msg=${bean?.message}"
        )
    }

    fun clearCache() {
        ApiClient.Instance.cancelByTag(tag)
    }

    companion object {
        private const val TAG = "LaunchStrategy"
        private const val PATH = "/nologin/mobile/launch/strategy"
    }
}
