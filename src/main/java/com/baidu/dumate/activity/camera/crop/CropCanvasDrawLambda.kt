/*
 * Draws the image inside the crop window, moved by the offset states and sized by the scale state
 * times previewScale, and draws nothing until ready or once previewBitmap is recycled.
 */
package com.baidu.dumate.activity.camera.crop

import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class CropCanvasDrawLambda(
    private val previewBitmap: Bitmap,
    private val previewScale: Float,
    private val readyState: MutableState<Boolean>,
    private val scaleState: MutableFloatState,
    private val windowLeft: Float,
    private val windowTop: Float,
    private val offsetXState: MutableFloatState,
    private val offsetYState: MutableFloatState,
    private val imageBitmap: ImageBitmap
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        if (!readReady(readyState) || previewBitmap.isRecycled) return
        // Example: scale 2 with previewScale 0.5 gives targetScale 1, one image pixel per canvas
        // pixel.
        val targetScale = readScale(scaleState) * previewScale
        val drawContext = drawScope.drawContext
        val canvasSize = drawContext.size
        drawContext.canvas.save()
        // Translating before scaling keeps the offsets in canvas pixels, so the image's top-left
        // lands at windowLeft plus offsetX and windowTop plus offsetY.
        drawContext.transform.translate(
            left = windowLeft + readOffsetX(offsetXState),
            top = windowTop + readOffsetY(offsetYState)
        )
        drawContext.transform.scale(
            scaleX = targetScale,
            scaleY = targetScale,
            pivot = Offset.Zero
        )
        drawScope.drawImage(imageBitmap)
        // Restore undoes the translate and scale so later drawing in this scope is unaffected, and
        // the size is then put back as captured.
        drawContext.canvas.restore()
        drawContext.size = canvasSize
    }
}
