/*
 * Close action that reports the close with the camera controller first, then closes the activity's
 * camera.
 */
package com.baidu.dumate.activity

import com.baidu.ubc.DumateUbcManager

class CloseCameraAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() {
        DumateUbcManager.reportCloseCamera(DumateCameraActivity.getCameraController(activity))
        DumateCameraActivity.closeCamera(activity)
    }
}
