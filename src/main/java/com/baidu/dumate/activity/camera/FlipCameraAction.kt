/*
 * Zero-argument action that passes each call on to the stored onFlipCamera callback.
 */
package com.baidu.dumate.activity.camera

private class FlipCameraAction(
    private val onFlipCamera: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onFlipCamera()
    }
}
