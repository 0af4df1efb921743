/*
 * Builds the final crop from the current gesture state. The scale is clamped to
 * minScale..maxScale, CropGeometry.makeClampedTransform fits the offsets against the window, and
 * CropGeometry.getVisibleRect turns that transform into the CropRect handed to onConfirm.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.runtime.MutableFloatState

internal class CropConfirmLambda(
    private val minScale: Float,
    private val maxScale: Float,
    private val uprightWidth: Int,
    private val uprightHeight: Int,
    private val windowW: Float,
    private val windowH: Float,
    private val onConfirm: (CropRect) -> Unit,
    private val scaleState: MutableFloatState,
    private val offsetXState: MutableFloatState,
    private val offsetYState: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        // Clamping here means confirming mid-gesture or mid-spring still uses clamped values
        // rather than the raw, possibly overshot state, and the states themselves are left
        // unchanged.
        val clampedScale = CropGeometry.clampToRange(readScale(scaleState), minScale, maxScale)
        val clampedTransform = CropGeometry.makeClampedTransform(
            offsetX = readOffsetX(offsetXState),
            offsetY = readOffsetY(offsetYState),
            imageWidth = uprightWidth,
            imageHeight = uprightHeight,
            scale = clampedScale,
            viewWidth = windowW,
            viewHeight = windowH
        )
        onConfirm(
            CropGeometry.getVisibleRect(
                transform = clampedTransform,
                imageWidth = uprightWidth,
                imageHeight = uprightHeight,
                viewWidth = windowW,
                viewHeight = windowH
            )
        )
    }
}
