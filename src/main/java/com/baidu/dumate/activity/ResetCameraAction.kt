/*
 * No-argument function value that resets the activity's camera.
 */
package com.baidu.dumate.activity

class ResetCameraAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() {
        DumateCameraActivity.resetCamera(activity)
    }
}
