/*
 * Renders one recognition example card: a rounded white column holding a remote image, a one-line
 * title and up to three lines of description, sized by the given card width and height. The image
 * height comes from the card width, not the height. An optional black overlay with the same
 * rounded clip darkens the card when dimAlpha is above zero.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.widget.compose.RemoteImage

/*
 * 单张识别示例卡片布局参数 + 渲染。
 */

val defaultWidth: Dp = 260.dp
/**
 * Sum of 200dp and 64dp, so 264dp; it is only a default, and callers may pass another height.
 */
val defaultHeight: Dp = 200.dp + 64.dp
/**
 * Shared by the card clip and the dim overlay so the two outlines coincide.
 */
private val cornerRadius: Dp = 20.dp
val imageCornerRadius: Dp = 14.dp
/** 图区内缩 */
val innerPadding: Dp = 6.dp
/** 文字区左右内边距 */
val horizontalPadding: Dp = 16.dp
val imageBackground: Color = Color(0xFFF4F3EF)
val subtitleColor: Color = Color(0xFF818999)

// 图区高度与卡片宽度之比
private const val IMAGE_ASPECT_RATIO = 0.54615384f

/**
 * 示例卡片：上方圆角图，下方标题与说明文字；dimAlpha > 0 时叠加黑色遮罩。
 */
@Composable
fun DemoBannerCard(
    demo: RecognitionDemo,
    modifier: Modifier = Modifier,
    cardWidth: Dp = defaultWidth,
    cardHeight: Dp = defaultHeight,
    /** 侧卡片遮罩透明度：0=无遮罩，>0=半透明黑暗化 */
    dimAlpha: Float = 0f,
) {
    // 外层 Box 固定卡片尺寸
    Box(
        modifier = modifier.size(cardWidth, cardHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // Clip comes before background so the white fill takes the rounded corners.
        Column(
            modifier = Modifier
                .size(cardWidth, cardHeight)
                .clip(RoundedCornerShape(cornerRadius))
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Height follows the width: at the 260dp default it is about 142dp, and the width is
            // 260 minus 6 on each side, 248dp; there is no bottom padding, so the title's 16dp top
            // padding is the only gap below the image.
            RemoteImage(
                url = demo.imageUrl,
                modifier = Modifier
                    .padding(start = innerPadding, top = innerPadding, end = innerPadding)
                    .height(cardWidth * IMAGE_ASPECT_RATIO)
                    .width(cardWidth - innerPadding * 2)
                    .clip(RoundedCornerShape(imageCornerRadius))
                    .background(imageBackground),
            )

            Text(
                text = demo.title,
                modifier = Modifier.padding(start = horizontalPadding, top = 16.dp, end = horizontalPadding),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 24.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // An explicit width is set so long text wraps inside the side paddings and ellipsizes
            // after three lines instead of running past the clipped edge.
            Text(
                text = demo.content,
                modifier = Modifier
                    .padding(start = horizontalPadding, top = 4.dp)
                    .width(cardWidth - horizontalPadding * 2),
                color = subtitleColor,
                fontSize = 12.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )
        }
        // 遮罩：dimAlpha > 0 时叠加半透明黑色
        if (dimAlpha > 0f) {
            // Declared after the Column so it draws on top; with dimAlpha 0.4, black covers the
            // card at 40% opacity.
            Box(
                modifier = Modifier
                    .size(cardWidth, cardHeight)
                    .clip(RoundedCornerShape(cornerRadius))
                    .background(Color.Black.copy(alpha = dimAlpha)),
            )
        }
    }
}
