/*
 * Runs one suspending step that passes the activity and the camera permission to
 * markPermissionRequested.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

class CameraPermissionRequest(private val activity: DuMateChatActivity) {
    suspend fun run() {
        PermissionDialogHelper.markPermissionRequested(activity, android.Manifest.permission.CAMERA)
    }
}
