/*
 * Two-argument CameraMode callback that ignores both modes and does nothing.
 */
package com.baidu.dumate.activity.camera

private object CameraModePairIgnorer : (CameraMode, CameraMode) -> Unit {
    override fun invoke(ignored1: CameraMode, ignored2: CameraMode) {
    }
}
