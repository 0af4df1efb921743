/*
 * Function value that stores each reported Compose Rect in the activity's bounds state.
 */
package com.baidu.dumate.activity

import androidx.compose.ui.geometry.Rect

class BoundsChangedCallback(private val activity: DumateCameraActivity) : (Rect) -> Unit {
    override fun invoke(bounds: Rect) {
        DumateCameraActivity.boundsState(activity).value = bounds
    }
}
