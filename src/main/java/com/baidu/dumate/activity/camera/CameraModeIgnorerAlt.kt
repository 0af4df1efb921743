/*
 * A second CameraMode callback that also discards its argument and has no effect.
 */
package com.baidu.dumate.activity.camera

private object CameraModeIgnorerAlt : (CameraMode) -> Unit {
    override fun invoke(ignored: CameraMode) {
    }
}
