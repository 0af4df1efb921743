/*
 * Fetches the device list on IO and runs onOnline only if the given device is found and online;
 * otherwise it shows a toast naming the device.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun doDeviceOnlineCheck(
    deviceId: String,
    onOnline: () -> Unit,
) {
    // A failed fetch yields null, which is treated like an unknown device.
    val devices = runCatching {
        withContext(Dispatchers.IO) {
            WwsBusinessClient.getDevices()
        }
    }.getOrNull()
    val device = devices?.firstOrNull { it.deviceId == deviceId }
    if (device != null && device.online) {
        onOnline()
    } else {
        // Fall back to the device id when the device is unknown or has no name
        val name = device?.deviceName?.takeIf { it.isNotEmpty() } ?: deviceId
        ToastUtils.showText("\u8bf7\u524d\u5f80\"$name\"\u8bbe\u5907\u64cd\u4f5c")
    }
}
