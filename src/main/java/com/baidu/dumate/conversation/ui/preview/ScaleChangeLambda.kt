/*
 * Writes the first argument into the shared scale state and discards the second argument.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.runtime.MutableFloatState

internal class ScaleChangeLambda(
    private val scaleState: MutableFloatState,
) : (Float, Float) -> Unit {
    override fun invoke(newScale: Float, ignored: Float) {
        scaleState.floatValue = newScale
    }
}
