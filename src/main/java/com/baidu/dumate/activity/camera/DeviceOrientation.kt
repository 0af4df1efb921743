package com.baidu.dumate.activity.camera

/** 设备方向 */
enum class DeviceOrientation {
    /**
     * Portrait has a single constant; upside-down is not distinguished.
     */
    PORTRAIT,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT;

    companion object {
        /** 60–120° right, 240–300° left, near upright or upside down portrait; null in the gaps. */
        fun fromDegrees(degrees: Int): DeviceOrientation? = when (degrees) {
            in 60..120 -> LANDSCAPE_RIGHT
            in 240..300 -> LANDSCAPE_LEFT
            in 0..30, in 330..360, in 150..210 -> PORTRAIT
            else -> null
        }
    }
}
