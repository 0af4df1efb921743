/*
 * Binds one CameraMode, so each call passes it to onPageDisplay.
 */
package com.baidu.dumate.activity.camera

private class PageDisplayAction(
    private val onPageDisplay: (CameraMode) -> Unit,
    private val cameraMode: CameraMode,
) : () -> Unit {
    override fun invoke() {
        onPageDisplay(cameraMode)
    }
}
