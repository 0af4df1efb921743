package com.baidu.dumate.activity.camera

/** A selection box in view pixels (image-local, unrotated layer space). */
data class ViewRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    val width: Float get() = right - left
    val height: Float get() = bottom - top
}

/** The part of a selection box a drag grabbed: a corner, an edge, or the inside (move). */
enum class DragZone { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, MOVE }
