/*
 * Retake action that reports a not-choose click, then tells the activity to retake.
 */
package com.baidu.dumate.activity

import com.baidu.ubc.DumateUbcManager

class RetakeAction(private val activity: DumateCameraActivity) : () -> Unit {
    override fun invoke() {
        DumateUbcManager.reportNotChooseClick()
        DumateCameraActivity.retake(activity)
    }
}
