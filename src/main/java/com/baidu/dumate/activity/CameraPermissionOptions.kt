/*
 * Configures a camera permission request with result, denial and retry handlers, plus the title
 * and subtitle shown to the user.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionRequestOptions

internal class CameraPermissionOptions(
    private val activity: DuMateChatActivity,
    private val upperEntrance: String
) : Function1<PermissionRequestOptions, Unit> {
    override fun invoke(receiver: PermissionRequestOptions) {
        // The result handler keeps upperEntrance so the camera opens for the same entrance.
        receiver.doOnResult(CameraPermissionCallback(activity, upperEntrance))
        receiver.doOnDenied(CameraRationaleCallback(activity))
        receiver.doOnRetry(CameraPermissionRetry(activity))
        receiver.setTitleAndSubtitle("申请相机权限说明", "请授权相机权限，用于拍照解题")
    }
}
