/*
 * Draws the image viewer's non-success states: a centered error view whose retry button passes
 * taps to the caller's onRetry, and a loading placeholder. The placeholder centers a fixed square
 * and fills it with SweepLight. SweepLight runs a repeating three-second linear transition. The
 * band crosses the square during the first second, then rests past the far edge until the cycle
 * restarts. Colors and sizes are file-level values used by both views.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import kotlin.math.sqrt

/**
 * 图片预览器的状态视图：扫光 loading 和错误态。
 */

@Composable
fun ImageViewerErrorState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Icon, message and retry button stack in one column, centered both ways in the full available
    // area.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_viewer_load_error),
            contentDescription = null,
            modifier = Modifier
                .size(28.dp)
                .alpha(0.3f),
            tint = Color.White,
        )
        Text(
            text = stringResource(id = R.string.image_viewer_load_failed),
            modifier = Modifier.padding(top = 12.dp),
            color = Color.White.copy(alpha = 0.3f),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
        )
        // The retry button is a fixed 76 by 36 dp rounded box, and the whole box is clickable,
        // calling onRetry directly.
        Box(
            modifier = Modifier
                .padding(top = 24.dp)
                .size(width = 76.dp, height = 36.dp)
                .background(retryButtonColor, RoundedCornerShape(12.dp))
                .clickable(onClick = onRetry),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(id = R.string.image_viewer_retry),
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

internal val sweepEdgeColor = Color(0xFF333333)
private val sweepCenterColor = Color(0xFF2D2D2D)
private val retryButtonColor = Color(0xFFF2F5FA)
/**
 * The placeholder sizes its sweep area to this square rather than to the space it is given.
 */
internal val sweepSize = 400.dp
/**
 * The band is sweepWidth of core plus sweepFeather on each side, so 60 + 2 × 40 = 140 dp in total.
 */
private val sweepWidth = 60.dp
private val sweepFeather = 40.dp

@Composable
fun ImageViewerLoadingPlaceholder(modifier: Modifier = Modifier) {
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
        content = {
            Box(modifier = Modifier.size(sweepSize)) {
                SweepLight()
            }
        },
    )
}

@Composable
internal fun SweepLight() {
    val transition = rememberInfiniteTransition(label = "viewer_sweep")
    // Runs linearly from 0 to 1 over 3000 ms, then starts again at 0 and repeats.
    val cycleNanos by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3_000, easing = LinearEasing)
        ),
        label = "viewer_sweep_raw",
    )
    // 扫光在周期的前三分之一内完成，其余时间停在终点
    val normalized = (cycleNanos * 3_000L / 1_000L).coerceAtMost(1f)

    // normalized is this value times 3, capped at 1. For example, 0.2 gives 0.6, and anything from
    // one third up gives 1. clipToBounds keeps the rotated band inside the square.
    Canvas(modifier = Modifier.fillMaxSize().clipToBounds()) {
        // The diagonal is the longest span the rotated band must cover; for the 400dp square it is
        // about 566dp, in pixels.
        val diagonal = sqrt(size.width * size.width + size.height * size.height)
        val bandWidth = sweepWidth.toPx()
        val feather = sweepFeather.toPx()
        val totalWidth = bandWidth + feather * 2f
        // currentX is the band's left edge. Travel starts with the right edge at -diagonal/2 and
        // ends with the left edge at diagonal/2, so the band enters and leaves entirely outside
        // the square.
        val rangeStart = -diagonal / 2f - totalWidth
        val rangeEnd = diagonal / 2f
        val currentX = rangeStart + normalized * (rangeEnd - rangeStart)

        // Fraction of the band taken by each feather: 40 / 140 ≈ 0.286. The guard avoids dividing
        // by zero.
        val featherRatio =
            if (totalWidth > 0f) feather / totalWidth else 0f

        // Moves the origin to the square's center, then rotates 45 degrees about it, so the band's
        // x axis runs along the diagonal and y = 0 passes through the center.
        withTransform({
            translate(size.width / 2f, size.height / 2f)
            rotate(
                degrees = 45f,
                pivot = Offset.Zero,
            )
        }) {
            // The rect is diagonal tall and centered on y = 0, so it reaches the corners at any
            // position. Its gradient holds sweepEdgeColor over the outer 0.286 on each side and
            // blends to sweepCenterColor at the middle. Start and end follow currentX, so the
            // gradient moves with the rect.
            drawRect(
                brush = Brush.linearGradient(
                    colorStops = arrayOf(
                        0f to sweepEdgeColor,
                        featherRatio to sweepEdgeColor,
                        0.5f to sweepCenterColor,
                        (1f - featherRatio) to sweepEdgeColor,
                        1f to sweepEdgeColor,
                    ),
                    start = Offset(currentX, 0f),
                    end = Offset(currentX + totalWidth, 0f),
                ),
                topLeft = Offset(currentX, -diagonal / 2f),
                size = Size(totalWidth, diagonal),
            )
        }
    }
}
