/*
 * Computes card sizes from screen width: a design scale clamped to a range, possibly lowered
 * further by a horizontal margin limit, then image and text heights stacked into BannerMetrics.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val referenceWidth = 390.dp
val cardMaxWidth = 260.dp
val cardMaxHeight = 200.dp
val padding = 16.dp
val inset = 12.dp

val footerHeight = 18.dp

/**
 * 按屏宽计算卡片尺寸。
 *
 * 以 390dp 设计稿为基准，在 [0.85, 1.15] 区间等比缩放，
 * 并受横向可用空间约束。
 */
fun computeMetrics(width: Dp, density: Density): BannerMetrics {
    val designRatio = width.value / referenceWidth.value
    val minRatio = 0.85f
    val maxRatio = 1.15f
    var scale = designRatio.coerceIn(minRatio, maxRatio)

    // 边距约束：侧卡片内侧边缘到屏幕中心的距离 ≤ 半屏宽 - inset
    val sideHeightRef = cardMaxHeight / 2f
    // With the maximum sizes refMax is 146dp; on a 240dp screen scaleByX is (120 - 12) / 146 ≈
    // 0.74, below the 0.85 floor, so it wins.
    val refMax = (cardMaxWidth + cardMaxHeight) / 2f + padding - sideHeightRef
    val scaleByX = (width / 2f - inset).value / refMax.value
    if (scaleByX > 0f && scaleByX < scale) scale = scaleByX

    val actualWidth = cardMaxWidth * scale
    val textBlockH = density.computeTextHeight()
    val imageH = actualWidth * 0.54615384f
    return BannerMetrics(
        cardWidth = actualWidth,
        cardHeight = imageH + textBlockH,
        sideWidth = cardMaxHeight * scale,
        gap = padding * scale
    )
}

/**
 * 从布局参数堆叠计算文本区域高度，保证与 Compose Column 渲染对齐。
 */
fun Density.computeTextHeight(): Dp {
    val topPadding = 6.dp
    val bottomPadding = 16.dp
    val lineHeightTitle = 24.sp.toDp()
    val lineHeightSubtitle = 18.sp.toDp()
    val titleToSubtitleGap = 4.dp  // title/subtitle 间距

    // At font scale 1 this sums to 122dp; the line heights are in sp, so a larger font scale makes
    // the card taller.
    return topPadding + bottomPadding + lineHeightTitle +
            titleToSubtitleGap + lineHeightSubtitle * 3 + footerHeight
}
