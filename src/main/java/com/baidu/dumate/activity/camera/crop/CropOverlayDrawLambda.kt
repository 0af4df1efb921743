/*
 * Paints four dim strips around the window rectangle, with top and bottom at full canvas width and
 * left and right at window height, then draws the frame via drawCropBox using sizes converted with
 * toPx.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope

// Dims everything outside the crop window, then draws the crop frame.
internal class CropOverlayDrawLambda(
    private val windowTop: Float,
    private val windowH: Float,
    private val windowLeft: Float,
    private val windowW: Float
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        drawScope.drawRect(
            color = dimColor,
            size = Size(drawScope.size.width, windowTop)
        )
        // The bottom strip starts below the window and its height is clamped at zero, so a canvas
        // 1920 tall with windowTop 400 and windowH 1000 gives 520.
        drawScope.drawRect(
            color = dimColor,
            topLeft = Offset(0f, windowTop + windowH),
            size = Size(drawScope.size.width, (drawScope.size.height - windowTop - windowH).coerceAtLeast(0f))
        )
        // When windowLeft is 0, the left strip is skipped.
        if (windowLeft > 0f) {
            drawScope.drawRect(
                color = dimColor,
                topLeft = Offset(0f, windowTop),
                size = Size(windowLeft, windowH)
            )
        }
        // The right strip is sized the same way, so a canvas 1080 wide with windowLeft 80 and
        // windowW 920 leaves 80.
        drawScope.drawRect(
            color = dimColor,
            topLeft = Offset(windowLeft + windowW, windowTop),
            size = Size((drawScope.size.width - windowLeft - windowW).coerceAtLeast(0f), windowH)
        )
        with(drawScope) {
            drawCropBox(
                left = windowLeft,
                top = windowTop,
                width = windowW,
                height = windowH,
                strokeWidth = borderWidth.toPx(),
                cornerLength = spacing.toPx(),
                cornerWidth = cornerStrokeWidth.toPx()
            )
        }
    }
}
