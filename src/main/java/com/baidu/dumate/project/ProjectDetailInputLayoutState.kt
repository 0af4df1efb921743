/*
 * Holds the computed input anchor, the bottom content inset in pixels and the visibility flags.
 */
package com.baidu.dumate.project

internal data class ProjectDetailInputLayoutState(
    val inputAnchor: ProjectDetailInputAnchor,
    val contentBottomInsetPx: Int,
    val contentVisible: Boolean,
    val capsulesVisible: Boolean
)
