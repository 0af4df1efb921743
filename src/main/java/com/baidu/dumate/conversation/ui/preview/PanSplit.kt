/*
 * Holds a pan split into absorbed X and Y plus remaining X.
 */
package com.baidu.dumate.conversation.ui.preview

internal data class PanSplit(
    val absorbedX: Float,
    val absorbedY: Float,
    val remainingX: Float,
)
