/*
 * Handles the camera permission result. On grant it launches a permission request run in the
 * activity's lifecycle scope, and in every case it then opens the solve camera mode.
 */
package com.baidu.dumate.activity

import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.activity.camera.CameraMode
import kotlinx.coroutines.launch

internal class CameraPermissionCallback(
    private val activity: DuMateChatActivity,
    private val upperEntrance: String
) : Function1<Boolean, Unit> {
    override fun invoke(granted: Boolean) {
        if (granted) {
            activity.lifecycleScope.launch { CameraPermissionRequest(activity).run() }
        }
        // This runs whether or not permission was granted. The launched coroutine is not awaited
        // before the camera mode opens.
        activity.openCameraMode(CameraMode.SOLVE, upperEntrance)
    }
}
