/*
 * Holds a box's position x, y and size w, h as floats.
 */
package com.baidu.dumate.activity.camera

data class NormalizedBox(
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float
)
