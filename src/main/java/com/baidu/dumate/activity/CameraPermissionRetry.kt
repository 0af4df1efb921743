/*
 * A retry handler for the camera permission request that shows the camera-access explanation
 * dialog.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

internal class CameraPermissionRetry(
    private val activity: DuMateChatActivity
) : Function2<List<String>, Function0<Unit>, Unit> {
    override fun invoke(permissions: List<String>, onRetry: Function0<Unit>) {
        // Builds the same dialog as the denial handler, with fixed title and message.
        PermissionDialogHelper.createPermissionDialog(activity, "“DuMate”请求访问相机", "用于拍摄照片以进行AI分析和识别")
    }
}
