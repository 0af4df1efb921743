/*
 * Integer crop rectangle whose right and bottom are derived, so left 10 with width 20 gives right
 * 30.
 */
package com.baidu.dumate.activity.camera.crop

data class CropRect(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int
) {
    val right: Int get() = left + width
    val bottom: Int get() = top + height
}
