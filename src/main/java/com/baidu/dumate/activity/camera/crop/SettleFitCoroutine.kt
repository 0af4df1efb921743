/*
 * Cancels pending settle animations, then snaps scale and offsets to the fit transform for the
 * window and marks gestures as ready.
 */
package com.baidu.dumate.activity.camera.crop

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * 取消所有回弹协程；窗口尺寸有效时按适配结果重置缩放与偏移，并标记为就绪。
 */
internal suspend fun settleFit(
    settleJobs: MutableList<Job>,
    windowW: Float,
    windowH: Float,
    uprightWidth: Int,
    uprightHeight: Int,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    ready: MutableState<Boolean>
) {
    settleJobs.forEach { job -> job.cancel() }
    // Clears the cancelled jobs so the list holds only jobs started later.
    settleJobs.clear()
    // With an empty window nothing is fitted, and ready stays as it was.
    if (windowW <= 0f || windowH <= 0f) return
    val target = CropGeometry.fitTransform(
        imageWidth = uprightWidth,
        imageHeight = uprightHeight,
        viewWidth = windowW,
        viewHeight = windowH
    )
    setScale(scale, target.scale)
    setOffsetX(offsetX, target.offsetX)
    setOffsetY(offsetY, target.offsetY)
    setReady(ready, true)
}
