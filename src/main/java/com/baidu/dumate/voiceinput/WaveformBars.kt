/*
 * Draws a row of rounded bars whose heights follow a voice volume level and a random wave pattern.
 * Each time volumePercent changes, a launched effect builds a new list of per-bar ratios in a
 * snapshot state list. Layout reads that list to scale each bar between the minimum and maximum
 * heights. The bars animate toward their targets.
 */
package com.baidu.dumate.voiceinput

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.baidu.dumate.R
import kotlin.random.Random

@Composable
fun WaveformBars(
    volumePercent: Int,
    barCount: Int = 25,
    maxHeightDp: Dp = 20.dp,
    minHeightDp: Dp = 6.dp,
    barWidthDp: Dp = 4.dp,
    barSpacingDp: Dp = 8.dp,
    modifier: Modifier = Modifier
) {
    val barsColor = colorResource(id = R.color.voice_waveform_bar)
    // Remembered so one clock-seeded generator survives recompositions instead of being reseeded
    // on every frame.
    val random = remember { Random(System.currentTimeMillis()) }
    val heightRatios = remember { mutableStateListOf<Double>() }

    // Keyed on volumePercent, so each new volume reading reruns this block and produces a fresh
    // random pattern.
    LaunchedEffect(volumePercent) {
        val total = barCount
        val list = DoubleArray(total) { 0.0 }
        val availableIndices = (0 until total).toMutableList()
        // nextInt(1, 5) yields 1 to 4 peaks; removing each picked index keeps peaks distinct, and
        // the isNotEmpty guard stops early when there are fewer bars than peaks.
        val count = random.nextInt(1, 5)
        val selectedIndices = mutableListOf<Int>()
        for (i in 0 until count) {
            if (availableIndices.isNotEmpty()) {
                val index = random.nextInt(availableIndices.size)
                selectedIndices.add(availableIndices.removeAt(index))
            }
        }
        // Each peak sets 1.0 at its center, 0.7 one bar away and 0.4 two bars away; maxOf keeps
        // the taller value where peaks overlap, and the bounds checks drop positions off either
        // end, e.g. center 0 sets indices 0, 1 and 2 only.
        selectedIndices.forEach { center ->
            list[center] = maxOf(list[center], 1.0)
            if (center - 1 >= 0 && center - 1 < total) list[center - 1] = maxOf(list[center - 1], 0.7)
            if (center + 1 >= 0 && center + 1 < total) list[center + 1] = maxOf(list[center + 1], 0.7)
            if (center - 2 >= 0 && center - 2 < total) list[center - 2] = maxOf(list[center - 2], 0.4)
            if (center + 2 >= 0 && center + 2 < total) list[center + 2] = maxOf(list[center + 2], 0.4)
        }
        // Replacing the whole snapshot list makes every bar recompose with the new pattern.
        heightRatios.clear()
        heightRatios.addAll(list.toList())
    }

    Box(
        modifier = modifier.height(maxHeightDp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(barSpacingDp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            repeat(barCount) { index ->
                // 默认保持最小高度（不晃动），声音大时随机波浪跳动
                val ratio = heightRatios.getOrElse(index) { 0.0 }
                // At or below 5 percent all bars stay flat; at 50 percent with defaults a 1.0 bar
                // targets 6 + 14 × 0.5 = 13dp and a 0.7 bar 10.9dp.
                val targetHeight = if (volumePercent > 5) {
                    minHeightDp + (maxHeightDp - minHeightDp) * (volumePercent / 100f) * ratio.toFloat()
                } else {
                    minHeightDp
                }
                // A damping ratio below 1 lets each bar overshoot slightly before settling.
                val animatedHeight by animateDpAsState(
                    targetValue = targetHeight,
                    animationSpec = spring(dampingRatio = 0.6f)
                )
                Box(
                    modifier = Modifier
                        .width(barWidthDp)
                        .height(animatedHeight)
                        .alpha(if (volumePercent > 5 && ratio > 0.1) 1f else 0.4f)
                        .background(barsColor, shape = RoundedCornerShape(2.dp))
                )
            }
        }
    }
}
