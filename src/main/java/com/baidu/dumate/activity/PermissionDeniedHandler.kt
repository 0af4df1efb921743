/*
 * Handles a list of denied permissions by showing a camera-access explanation dialog on the
 * activity, with the same title and message whichever permissions were denied.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

private class PermissionDeniedHandler(
    private val activity: DuMateChatActivity
) : (List<String>) -> Unit {
    override fun invoke(deniedList: List<String>) {
        PermissionDialogHelper.createPermissionDialog(
            activity,
            "\u201CDuMate\u201D请求访问相机",
            "用于拍摄照片以进行AI分析和识别"
        )
    }
}
