package com.baidu.dumate.request

import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.data.remote.WwsClient
import com.baidu.dumate.device.DeviceRepository

/**
 * 桌面端设备拉取
 *
 * 数据来源：由 [WwsBusinessClient] 拉取 [WwsClient.WssDevice] 列表，
 * 转换后同步写入 [DeviceRepository]。
 */
class DesktopDeviceFetcher {

    companion object {
        /**
         * Only id, name, online state and last login come from the WWS device; platform is always
         * empty and devicePath always null.
         */
        fun toDevice(device: WwsClient.WssDevice): DesktopDeviceListBean.Device {
            return DesktopDeviceListBean.Device(
                deviceID = device.deviceId,
                deviceName = device.deviceName,
                platform = "",
                online = device.online,
                devicePath = null,
                lastLoginAt = device.lastLoginAt
            )
        }
    }

    /**
     * Suspends until WwsBusinessClient.getDevices yields the list, and saves it to
     * DeviceRepository before returning; errors from either step propagate.
     */
    suspend fun fetchDevices(): List<DesktopDeviceListBean.Device> {
        val devices = WwsBusinessClient.getDevices()
        val deviceList = devices.map { toDevice(it) }
        DeviceRepository.saveDevices(deviceList)
        return deviceList
    }
}
