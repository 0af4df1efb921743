package com.baidu.dumate.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

private class CameraPermissionCallback(
    private val activity: DuMateChatActivity
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            activity.lifecycleScope.launch {
                requestCameraPermission(activity)
            }
        }
        // Runs whether or not permission was granted; marking happens only when granted.
        activity.showCameraAlbumSheet()
    }
}
