/*
 * Renders one card of the demo pager, scaling, layering and dimming it by how far its page sits
 * from the current scroll position. The distance is recomputed from pagerState on every
 * composition and clamped to 0..1. That one value then drives the card's zIndex, a graphics-layer
 * scale built by ScaleLayerBlock, and the dim alpha. An ExampleClickAction for the demo title is
 * handed to trackExposure with a 0.8 threshold.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.util.lerp
import androidx.compose.ui.zIndex
import com.baidu.tzeditor.base.view.exposure.trackExposure
import com.baidu.ubc.DumateUbcManager
import kotlin.math.absoluteValue
import kotlin.ranges.coerceIn

/**
 * 单页卡片内容，负责绘制对应Demo。
 *
 * @param pagerState Pager状态，用于计算缩放
 * @param state 引导层预期状态
 * @param metrics 横幅尺寸
 * @return 无; 副作用：渲染卡片
 */
class DemoBannerPageContent(
    private val pagerState: PagerState,
    private val state: TipsGuideState,
    private val metrics: BannerMetrics
) : @Composable (PagerScope, Int) -> Unit {

    @Composable
    override fun invoke(page: PagerScope, index: Int) {
        // Signed distance in pages from the scroll position, e.g. index 3 with currentPage 2 and
        // fraction 0.25 gives 0.75.
        val pageOffset = (index - pagerState.currentPage - pagerState.currentPageOffsetFraction)
        // Clamping gives every page one or more pages away the same look: side scale, zIndex 0 and
        // dim alpha 0.6.
        val absOffset = pageOffset.absoluteValue.coerceIn(0f, 1f)
        // The page nearer the centre gets the higher zIndex, so it draws over neighbours that
        // overlap it.
        Box(modifier = Modifier.zIndex(1f - absOffset), contentAlignment = Alignment.Center) {
            // The index must be within state.demos, or this lookup throws.
            val spec = state.demos[index]
            // The scale block is remembered on metrics and absOffset, so a new block is made each
            // time the offset changes during a swipe.
            DemoBannerCard(
                demo = spec,
                modifier = Modifier
                    .requiredSize(metrics.cardWidth, metrics.cardHeight)
                    .trackExposure(
                        exposureThreshold = 0.8f,
                        onExposed = remember(spec.title) { ExampleClickAction(spec.title) }
                    )
                    .zIndex(1f - absOffset)
                    .graphicsLayer(remember(metrics, absOffset) { ScaleLayerBlock(metrics, absOffset) }),
                cardWidth = metrics.cardWidth,
                cardHeight = metrics.cardHeight,
                dimAlpha = 0.6f * absOffset
            )
        }
    }

    /**
     * absOffset is the clamped offset: 0 gives full scale, 1 gives sideRatio, e.g. sideRatio 0.8 and
     * absOffset 0.5 give 0.9.
     */
    class ScaleLayerBlock(private val metrics: BannerMetrics, private val absOffset: Float) : (GraphicsLayerScope) -> Unit {
        override fun invoke(layer: GraphicsLayerScope) {
            val scale = lerp(
                start = metrics.sideRatio,
                stop = 1f,
                fraction = 1f - absOffset
            )
            // The same factor on both axes keeps the card's aspect ratio.
            layer.scaleX = scale
            layer.scaleY = scale
        }
    }

    /**
     * Passed as the exposure callback, so it reports a show event keyed by the demo title.
     */
    class ExampleClickAction(private val exampleId: String) : () -> Unit {
        override fun invoke() {
            DumateUbcManager.reportExampleShow(exampleId)
        }
    }
}
