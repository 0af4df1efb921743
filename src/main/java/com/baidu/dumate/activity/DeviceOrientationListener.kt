/*
 * Converts raw sensor degrees into a device orientation and writes it to the activity's
 * orientation state only when it differs from the current value.
 */
package com.baidu.dumate.activity

import android.view.OrientationEventListener
import com.baidu.dumate.activity.camera.DeviceOrientation

/**
 * 设备方向监听。
 * 决策：60–120° → 右横屏，240–300° → 左横屏，竖屏邻近区间 → 竖屏；无法判定（-1 角、边角）保持上一次方向状态。
 */
internal class DeviceOrientationListener(private val activity: DumateCameraActivity) : OrientationEventListener(activity) {

    override fun onOrientationChanged(degrees: Int) {
        // Android reports ORIENTATION_UNKNOWN when the device lies close to flat, so such events
        // are ignored.
        if (degrees == ORIENTATION_UNKNOWN) return
        // Angles in the gaps between bands (31–59, 121–149, 211–239, 301–329) return early, so 45°
        // keeps whatever orientation was last set.
        val orientation = when (degrees) {
            in 60..120 -> DeviceOrientation.LANDSCAPE_RIGHT
            in 240..300 -> DeviceOrientation.LANDSCAPE_LEFT
            in 0..30, in 330..360, in 150..210 -> DeviceOrientation.PORTRAIT
            else -> return
        }
        if (orientation != activity.orientationState.value) {
            activity.orientationState.value = orientation
        }
    }
}
