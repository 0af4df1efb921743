package com.baidu.dumate.activity

import android.Manifest
import com.baidu.dumate.util.PermissionDialogHelper

/**
 * Records camera permission as requested through PermissionDialogHelper.
 */
internal suspend fun requestCameraPermission(activity: DuMateChatActivity) {
    PermissionDialogHelper.markPermissionRequested(
        activity, Manifest.permission.CAMERA
    )
}
