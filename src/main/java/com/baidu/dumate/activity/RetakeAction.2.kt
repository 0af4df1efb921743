package com.baidu.dumate.activity

import com.baidu.ubc.UbcLogger

/** 重拍：UBC 上报后 [DumateCameraActivity.resetCapture]。 */
internal class RetakeAction(private val activity: DumateCameraActivity) : () -> Unit {
    /**
     * The retake click is reported before the capture state is reset.
     */
    override fun invoke() {
        UbcLogger.instance.reportRetakePhotoClick()
        activity.resetCapture()
    }
}
