/*
 * Draws the image with the shared offset and scale states applied, saving the canvas before the
 * transforms and restoring it after, so they affect only this image.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * 按当前偏移与缩放绘制图片；未就绪、图片为空或源 Bitmap 已回收时跳过绘制。
 */
internal class ImageDrawLambda(
    private val imageBitmap: ImageBitmap?,
    private val bm: Bitmap?,
    private val readyState: MutableState<Boolean>,
    private val offsetXState: MutableFloatState,
    private val offsetYState: MutableFloatState,
    private val scaleState: MutableFloatState,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        if (!readyState.value || imageBitmap == null) return
        // A null bm also returns here, because null is not equal to false.
        if (bm?.isRecycled != false) return
        val size = canvas.size
        canvas.drawContext.canvas.save()
        // 先平移，再以左上角为原点缩放
        canvas.drawContext.transform.translate(offsetXState.floatValue, offsetYState.floatValue)
        // Scaling about Offset.Zero after the translation pins the image's top-left corner at
        // (offsetX, offsetY).
        canvas.drawContext.transform.scale(scaleState.floatValue, scaleState.floatValue, Offset.Zero)
        canvas.drawImage(imageBitmap)
        canvas.drawContext.canvas.restore()
        // Writes back the size read on entry, so the DrawScope reports the same size after
        // drawing.
        canvas.drawContext.size = size
    }
}
