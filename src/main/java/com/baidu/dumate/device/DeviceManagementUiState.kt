package com.baidu.dumate.device

/**
 * 设备管理 UI 状态
 */
internal data class DeviceManagementUiState(
    val devices: List<DeviceManagementDeviceUi> = emptyList(),
    val isLoading: Boolean = false,
    val banner: String = "",
)
