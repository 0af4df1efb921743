/*
 * Decides whether a desktop device is online and returns "1" or "0". It first reads the cached
 * device list JSON from shared prefs on the IO dispatcher. Only when no cached entry passes
 * isDesktop does it fetch the list through DesktopDeviceFetcher under the given timeout.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.JsonUtil
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 可复用的“桌面端是否在线”判断。
 *
 * 返回：
 * - "1"：桌面端在线
 * - "0"：桌面端未在线
 *
 * 说明：
 * - 优先读取本地缓存（dumate_drawer.key_device_list）。
 * - 缓存中无桌面端时，则短超时（默认 2s）强拉一次设备列表。
 */
suspend fun desktopOnlineFlag(timeoutMs: Long = 2000L): String {
    val cachedOnline = withContext(Dispatchers.IO) {
        // Any failure while reading or parsing the cache counts as no desktop, so the fetch still
        // runs.
        runCatching {
            val json = SharedPrefsStore.getInstance().getString("dumate_drawer", "key_device_list")
            if (json.isNullOrEmpty()) {
                false
            } else {
                val list = JsonUtil.fromJson(json, object : TypeToken<List<DesktopDeviceListBean.Device>>() {}.type)
                    ?: emptyList<DesktopDeviceListBean.Device>()
                list.any { it.isDesktop() }
            }
        }.getOrDefault(false)
    }
    if (cachedOnline) return "1"

    // 没缓存或缓存中无桌面端：短超时强拉一次（内部会写回 DeviceRepository）
    val latest = withTimeoutOrNull(timeoutMs) {
        try {
            DesktopDeviceFetcher().fetchDevices()
        } catch (e: CancellationException) {
            // Cancellation, including the timeout firing, is rethrown so withTimeoutOrNull can
            // return null; any other error becomes an empty list.
            throw e
        } catch (e: Throwable) {
            emptyList()
        }
    } ?: emptyList()

    return if (latest.any { it.isDesktop() }) "1" else "0"
}
