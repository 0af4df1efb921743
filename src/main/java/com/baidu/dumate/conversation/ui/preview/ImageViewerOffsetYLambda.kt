package com.baidu.dumate.conversation.ui.preview

import androidx.compose.runtime.MutableFloatState

/**
 * Each call replaces the stored offset; nothing accumulates across calls.
 */
class ImageViewerOffsetYLambda(private val offsetY: MutableFloatState) : (Float, Float) -> Unit {
    // Only the first value is applied to the vertical offset
    override fun invoke(newOffsetY: Float, ignored: Float) {
        offsetY.floatValue = newOffsetY
    }
}
