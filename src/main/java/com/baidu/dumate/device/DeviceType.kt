package com.baidu.dumate.device

/**
 * 设备类型枚举。
 */
enum class DeviceType { PC, MOBILE }
