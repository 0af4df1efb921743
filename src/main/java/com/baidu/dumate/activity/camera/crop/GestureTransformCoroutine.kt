/*
 * Turns pinch and drag gestures into scale and offset state updates once ready is true. Each event
 * resists scaling past the limits, keeps the pinch point fixed on screen, adds the pan, then
 * rubber-bands each offset toward its allowed range.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.foundation.gestures.detectTransformGestures
import com.baidu.dumate.activity.camera.crop.CropGeometry.applyEdgeResistance
import com.baidu.dumate.activity.camera.crop.CropGeometry.applyRubberBand
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 手势处理：就绪后把平移与以捏合中心为锚点的缩放应用到 State；
 * 缩放经阻尼限制在 minScale / maxScale 附近，偏移越界时施加橡皮筋阻尼
 * （最大越界量为窗口尺寸的 0.25）。
 */
internal suspend fun PointerInputScope.gestureTransform(
    minScale: Float,
    maxScale: Float,
    windowLeft: Float,
    windowTop: Float,
    uprightWidth: Int,
    uprightHeight: Int,
    windowW: Float,
    windowH: Float,
    ready: MutableState<Boolean>,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState
) {
    detectTransformGestures { centroid, pan, zoom, _ ->
        if (!ready.value) return@detectTransformGestures
        val oldScale = scale.value
        val rawScale = oldScale * zoom
        val newScale = applyEdgeResistance(rawScale, minScale, maxScale)
        // This is the zoom left after resistance. A non-positive old scale would break the ratio,
        // so the zoom is taken as 1.
        val effectiveZoom = if (oldScale <= 0f) 1f else newScale / oldScale
        val localX = centroid.x - windowLeft
        val localY = centroid.y - windowTop
        // Anchors the centroid. Going from scale 2 to 3 with localX 100, offsetX 20 and no pan
        // gives -20, so image point (100-20)/2 = (100+20)/3 = 40 stays under the finger.
        val baseNewX = localX - (localX - offsetX.value) * effectiveZoom + pan.x
        val baseNewY = localY - (localY - offsetY.value) * effectiveZoom + pan.y
        val renderW = uprightWidth * newScale
        val renderH = uprightHeight * newScale
        setScale(scale, newScale)
        // The bounds passed run from windowW - renderW to 0, with overshoot capped at a quarter of
        // the window.
        setOffsetX(offsetX, applyRubberBand(
            baseNewX,
            windowW - renderW,
            0f,
            windowW * 0.25f
        ))
        setOffsetY(offsetY, applyRubberBand(
            baseNewY,
            windowH - renderH,
            0f,
            windowH * 0.25f
        ))
    }
}
