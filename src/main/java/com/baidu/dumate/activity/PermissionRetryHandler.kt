/*
 * Takes a permission list and a retry callback, and responds by showing the same fixed
 * camera-access explanation dialog on the activity.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

private class PermissionRetryHandler(
    private val activity: DuMateChatActivity
) : (List<String>, () -> Unit) -> Unit {
    override fun invoke(permissions: List<String>, retry: () -> Unit) {
        PermissionDialogHelper.createPermissionDialog(
            activity,
            "\u201CDuMate\u201D请求访问相机",
            "用于拍摄照片以进行AI分析和识别"
        )
    }
}
