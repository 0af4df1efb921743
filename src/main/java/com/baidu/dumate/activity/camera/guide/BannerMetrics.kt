/*
 * Holds card sizes; centerX is half of cardWidth plus sideWidth, plus gap; leftAnchor drops the
 * gap; sideRatio guards zero width.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.ui.unit.Dp

data class BannerMetrics(val cardWidth: Dp, val cardHeight: Dp, val sideWidth: Dp, val gap: Dp) {
    val leftAnchor: Dp get() = centerX - gap
    val sideRatio: Float get() = if (cardWidth.value <= 0f) 1f else sideWidth.value / cardWidth.value
    val centerX: Dp get() = (cardWidth + sideWidth) / 2f + gap
}
