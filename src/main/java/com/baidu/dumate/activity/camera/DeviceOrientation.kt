package com.baidu.dumate.activity.camera

/** 设备方向 */
enum class DeviceOrientation {
    /**
     * Portrait has a single constant; upside-down is not distinguished.
     */
    PORTRAIT,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT
}
