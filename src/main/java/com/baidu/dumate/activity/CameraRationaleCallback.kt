/*
 * A denial handler that shows the camera-access explanation dialog for the denied permissions.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

internal class CameraRationaleCallback(
    private val activity: DuMateChatActivity
) : Function1<List<String>, Unit> {
    override fun invoke(permissions: List<String>) {
        PermissionDialogHelper.createPermissionDialog(activity, "“DuMate”请求访问相机", "用于拍摄照片以进行AI分析和识别")
    }
}
