/*
 * Reads the device list cached as JSON in shared prefs and reports whether any device is a
 * desktop; a missing, empty or unparseable entry gives false.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.tzeditor.base.utils.JsonUtil

/** Checks the cached device list for any desktop device; false on any failure. */
class HasDesktopDeviceLambda {
    suspend operator fun invoke(): Boolean {
        return try {
            val json = com.baidu.dumate.store.SharedPrefsStore.getInstance()
                .getString("dumate_drawer", "key_device_list")
            val deviceList: List<DesktopDeviceListBean.Device> = if (json.isNullOrEmpty()) {
                emptyList()
            } else {
                // The anonymous TypeToken keeps the generic element type, so Gson builds Device
                // objects rather than maps.
                JsonUtil.fromJson<List<DesktopDeviceListBean.Device>>(
                    json, object : com.google.gson.reflect.TypeToken<List<DesktopDeviceListBean.Device>>() {}.type
                ) ?: emptyList()
            }
            deviceList.any { it.isDesktop() }
        } catch (e: Throwable) {
            false
        }
    }
}
