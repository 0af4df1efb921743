/*
 * Keeps the device list as JSON in shared preferences under the "dumate_drawer" store and
 * "key_device_list" key, so fetching only reads that cached copy. Each read parses the list and
 * refreshes every device's online flag from WwsDeviceOnlineStore. The desktop list is the same
 * read, filtered. Fetch and save run on the IO dispatcher.
 */
package com.baidu.dumate.device

import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.conversation.data.remote.WwsDeviceOnlineStore
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.JsonUtil
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeviceRepository {

    suspend fun fetchDevices(): List<DesktopDeviceListBean.Device> = withContext(Dispatchers.IO) {
        getCachedDevices()
    }

    /**
     * An empty string, null parse result, or any exception while reading or parsing all yield an
     * empty list instead of throwing.
     */
    fun getCachedDevices(): List<DesktopDeviceListBean.Device> = runCatching {
        val json = SharedPrefsStore.getInstance().getString("dumate_drawer", "key_device_list").orEmpty()
        if (json.isEmpty()) {
            emptyList()
        } else {
            val type = object : TypeToken<List<DesktopDeviceListBean.Device>>() {}.type
            val list: List<DesktopDeviceListBean.Device> =
                JsonUtil.fromJson(json, type) ?: emptyList()
            list.map { it.withResolvedId() }
        }
    }.getOrDefault(emptyList())

    suspend fun getDesktopDevices(): List<DesktopDeviceListBean.Device> =
        fetchDevices().filter { it.isDesktop() }

    fun DesktopDeviceListBean.Device.withResolvedId(): DesktopDeviceListBean.Device {
        // Replaces only the online flag, looked up by deviceId in the online store.
        return copy(online = WwsDeviceOnlineStore.isOnlineDevice(deviceId))
    }

    suspend fun saveDevices(list: List<DesktopDeviceListBean.Device>): Unit = withContext(Dispatchers.IO) {
        // Write failures are swallowed, so callers get no signal that saving failed.
        runCatching {
            SharedPrefsStore.getInstance().putString(
                "dumate_drawer",
                "key_device_list",
                JsonUtil.toJson(list),
            )
        }
    }
}
