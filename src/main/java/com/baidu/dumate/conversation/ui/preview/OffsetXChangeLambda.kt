/*
 * Writes the first argument into the shared offset-X state and discards the second argument.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.runtime.MutableFloatState

internal class OffsetXChangeLambda(
    private val offsetXState: MutableFloatState,
) : (Float, Float) -> Unit {
    override fun invoke(newOffsetX: Float, ignored: Float) {
        offsetXState.floatValue = newOffsetX
    }
}
