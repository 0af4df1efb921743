/*
 * Callback for CameraMode values that accepts any mode and does nothing.
 */
package com.baidu.dumate.activity.camera

private object CameraModeIgnorer : (CameraMode) -> Unit {
    override fun invoke(ignored: CameraMode) {
    }
}
