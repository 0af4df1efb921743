/*
 * Draws a speech-bubble tooltip: a white rounded body with a thin border and a small pointer on
 * its top or bottom edge, holding one line of text and an optional close icon. The outline is
 * painted behind the content as the union of a rounded-rectangle path and an arrow path, filled
 * and then stroked. The inner Row reserves arrowHeight on the pointer side, and the drawing gives
 * that same strip to the pointer. The top-level sizes are shared by the drawing and the layout, so
 * changing one affects both.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import kotlin.math.hypot
import kotlin.math.min

val borderColor = Color(0xFFEAEFF2)
/**
 * Height of the body only; with the arrow padding added, the whole bubble is 40dp tall.
 */
val bubbleHeight = 34.dp
val minBubbleWidth = 44.dp
val maxTextWidth = 260.dp
private val cornerRadius = 6.dp
val borderWidth = 0.5.dp
val arrowWidth = 12.dp
val arrowHeight = 6.dp
/**
 * Length cut off each arrow side before the tip, replaced by a curve.
 */
val arrowTipRadius = 2.dp
val closeIconSize = 14.dp

@Composable
fun GuideBubble(
        text: String,
        modifier: Modifier = Modifier,
        arrow: BubbleArrow = BubbleArrow.Down,
        showClose: Boolean = false,
        onClose: (() -> Unit)? = null
) {
    Box(
            modifier =
                    modifier.drawBehind {
                        val arrowHeightPx = arrowHeight.toPx()
                        val arrowHalfWidthPx = arrowWidth.toPx() / 2f
                        val cornerRadiusPx = cornerRadius.toPx()
                        val borderWidthPx = borderWidth.toPx()
                        // A stroke is centred on its path, so outlines are inset by half the
                        // border width to keep the stroke inside the drawn area.
                        val borderHalfPx = borderWidthPx / 2f
                        val arrowTipRadiusPx = arrowTipRadius.toPx()
                        // The pointer takes the arrowHeight strip on its own side, and the body
                        // fills the rest.
                        val topPadding = if (arrow == BubbleArrow.Up) arrowHeightPx else 0f
                        val bottomPadding = if (arrow == BubbleArrow.Down) arrowHeightPx else 0f
                        val bodyTop = topPadding + borderHalfPx
                        val bodyBottom = size.height - bottomPadding - borderHalfPx
                        val centerX = size.width / 2f
                        val bodyPath =
                                Path().apply {
                                    addRoundRect(
                                            RoundRect(
                                                    left = borderHalfPx,
                                                    top = bodyTop,
                                                    right = size.width - borderHalfPx,
                                                    bottom = bodyBottom,
                                                    cornerRadius = CornerRadius(cornerRadiusPx)
                                            )
                                    )
                                }
                        // The arrow base sits 1px inside the body so the two shapes overlap and
                        // the union has no seam.
                        val baseY = if (arrow == BubbleArrow.Down) bodyBottom - 1f else bodyTop + 1f
                        val tipY = if (arrow == BubbleArrow.Down) size.height - borderHalfPx else borderHalfPx
                        val tipDx = arrowHalfWidthPx
                        val tipDy = tipY - baseY
                        // At density 1 with a down arrow and a height of 40, baseY is 32.75 and
                        // tipY is 39.75, so tipDx is 6, tipDy is 7 and the distance is about 9.22.
                        val tipDistance = hypot(tipDx, tipDy)
                        // Fraction by which the side lines stop short of the tip, so the tip is rounded
                        val inset =
                                if (tipDistance <= 0f) {
                                    0f
                                } else {
                                    min(arrowTipRadiusPx / tipDistance, 0.45f)
                                }
                        // With the example inset of about 0.217, the sides stop about 1.3px left
                        // and right of centre, at a y of about 38.23.
                        val tipLeftX = centerX - tipDx * inset
                        val tipRightX = centerX + tipDx * inset
                        val tipLeftY = tipY - tipDy * inset
                        // Both cut points share one y because the arrow is symmetric about
                        // centerX.
                        val tipRightY = tipY - tipDy * inset
                        val arrowPath =
                                Path().apply {
                                    moveTo(centerX - arrowHalfWidthPx, baseY)
                                    lineTo(tipLeftX, tipLeftY)
                                    // The control point is the true tip, so the curve rounds the
                                    // corner just inside it.
                                    quadraticBezierTo(centerX, tipY, tipRightX, tipRightY)
                                    lineTo(centerX + arrowHalfWidthPx, baseY)
                                    close()
                                }
                        val combinedPath =
                                Path().apply {
                                    // Merging the shapes gives one outline, so no border line is
                                    // drawn across the arrow base.
                                    op(bodyPath, arrowPath, PathOperation.Union)
                                }
                        // The fill is drawn first so the stroke lies on top of it.
                        drawPath(combinedPath, color = Color.White)
                        drawPath(
                                combinedPath,
                                color = borderColor,
                                style = Stroke(width = borderWidthPx)
                        )
                    },
            contentAlignment = Alignment.Center
    ) {
        // The vertical padding comes before height, so it adds to the 34dp body, which matches the
        // Box size the drawing assumes; the inner padding sits inside the minimum width.
        Row(
                modifier =
                        Modifier.padding(
                                        top = if (arrow == BubbleArrow.Up) arrowHeight else 0.dp,
                                        bottom = if (arrow == BubbleArrow.Down) arrowHeight else 0.dp
                                )
                                .height(bubbleHeight)
                                .defaultMinSize(minWidth = minBubbleWidth)
                                .padding(start = 12.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
        ) {
            Text(
                    text = text,
                    modifier = Modifier.widthIn(max = maxTextWidth),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = Color.Black,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
            )
            if (showClose) {
                Spacer(modifier = Modifier.width(8.dp))
                // The icon is shown whenever showClose is set, but it responds to taps only when
                // onClose is not null.
                Image(
                        painter = painterResource(R.drawable.drawable_account_close),
                        contentDescription = "关闭",
                        modifier =
                                Modifier.size(closeIconSize)
                                        .clickable(enabled = onClose != null) { onClose?.invoke() }
                )
            }
        }
    }
}
