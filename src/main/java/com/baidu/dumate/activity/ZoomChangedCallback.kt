/*
 * Forwards each new zoom value, as a Float, to the activity.
 */
package com.baidu.dumate.activity

class ZoomChangedCallback(private val activity: DumateCameraActivity) : (Float) -> Unit {
    override fun invoke(zoom: Float) {
        DumateCameraActivity.onZoomChanged(activity, zoom)
    }
}
