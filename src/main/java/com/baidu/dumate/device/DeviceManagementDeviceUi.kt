package com.baidu.dumate.device

/** 设备管理页单台设备的展示数据 */
internal data class DeviceManagementDeviceUi(
    val deviceId: String,
    val deviceName: String,
    val online: Boolean,
    val lastLoginAt: Long,
    val deviceType: DeviceType,
    val subtitle: String,
    val isCurrentDevice: Boolean,
)
