/*
 * Function value that passes each newly chosen SolveSubMode straight to the activity's sub-mode
 * change handler.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.SolveSubMode

class SubModeChangedCallback(private val activity: DumateCameraActivity) : (SolveSubMode) -> Unit {
    override fun invoke(it: SolveSubMode) {
        DumateCameraActivity.onSubModeChanged(activity, it)
    }
}
