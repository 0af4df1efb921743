/*
 * Scale and offset triple that serves as the clamped target for settle springs.
 */
package com.baidu.dumate.activity.camera.crop

data class ImageTransform(
    val scale: Float,
    val offsetX: Float,
    val offsetY: Float
)
