/*
 * A further two-CameraMode callback with an empty body, so calling it has no effect.
 */
package com.baidu.dumate.activity.camera

private object CameraModePairNoopAlt : (CameraMode, CameraMode) -> Unit {
    override fun invoke(ignored1: CameraMode, ignored2: CameraMode) {
    }
}
