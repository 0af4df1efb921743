/*
 * Another callback that takes two CameraMode values and does nothing with them.
 */
package com.baidu.dumate.activity.camera

private object CameraModePairNoop : (CameraMode, CameraMode) -> Unit {
    override fun invoke(ignored1: CameraMode, ignored2: CameraMode) {
    }
}
