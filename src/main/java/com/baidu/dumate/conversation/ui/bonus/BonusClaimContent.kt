/*
 * Draws a bonus-claim dialog card in Jetpack Compose and builds the deadline text shown on it.
 * BonusClaimContent places a white rounded card 44dp below the top of a fixed-width box. It then
 * draws a header image after the card so the image overlaps the card's top edge. Inside the card
 * are a prompt title, a light panel with a validity divider made from two mirrored GradientLine
 * calls, a time row from formatRemainingTime, and a confirm button. All state comes from the
 * caller, which passes nowSec and handles the onClose and onConfirm callbacks.
 */
package com.baidu.dumate.conversation.ui.bonus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bonus.BonusActivityInfo
import com.baidu.dumate.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Within each Box, children are drawn in the order they are declared, and this sets the layering.
 * The background decoration is drawn first, the content column over it, and the close icon over
 * both. nowSec is only passed on to formatRemainingTime, so the countdown text changes only when
 * the caller recomposes with a new value.
 */
@Composable
fun BonusClaimContent(
    info: BonusActivityInfo,
    nowSec: Long,
    onClose: () -> Unit,
    onConfirm: () -> Unit
) {
    // The 44dp top padding on the inner card leaves a strip that the header image declared at the
    // end of this box paints over, together with the card's top edge.
    Box(
        modifier = Modifier
            .width(302.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // 主卡片（外层大白卡）
        Box(
            modifier = Modifier
                .padding(top = 44.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
        ) {
            // header 装饰（最底层）
            Image(
                painter = painterResource(R.drawable.bg_bonus_header),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
            )

            // The column is declared after the background image, so it draws on top of it. The
            // title's 90dp top padding keeps the text below that decoration.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 标题
                Text(
                    text = info.promptText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 90.dp, start = 24.dp, end = 24.dp, bottom = 16.dp)
                )


                // 小卡片（含 trial/membership + increase + 分隔线）
                Column(
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFF7F9FC)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // trial 或 membership 信息
                    val membershipDrawable = if (info.isProOrMax)
                        // The membership image is chosen when info.isProOrMax is true. Any other
                        // user sees the trial image instead.
                        R.drawable.img_bonus_membership_desc
                    else
                        R.drawable.img_bonus_trial_desc


                    Image(
                        painter = painterResource(membershipDrawable),
                        contentDescription = null,
                        contentScale = ContentScale.Fit
                    )

                    // increase 信息
                    Image(
                        painter = painterResource(R.drawable.img_bonus_increase_desc),
                        contentDescription = null,
                        modifier = Modifier.padding(top = 15.dp),
                        contentScale = ContentScale.Fit
                    )

                    // 分隔线
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(top = 8.dp, bottom = 15.dp)
                    ) {
                        // Both lines fade toward the centered text. With reverse=false the
                        // gradient runs from transparent to grey on the left side, and with
                        // reverse=true it runs from grey to transparent on the right.
                        GradientLine(reverse = false)
                        Text(
                            text = "领取后 7 天内有效",
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                            fontWeight = FontWeight.Normal,
                            color = Color(0xFF818999),
                            maxLines = 1,
                            modifier = Modifier.padding(horizontal = 8.dp)
                        )
                        GradientLine(reverse = true)
                    }
                }

                // 时间
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                ) {
                    // size(14.dp) comes before padding(end = 4.dp), so the 4dp gap is cut from
                    // inside the 14dp box. This leaves the icon about 10dp wide by 14dp tall.
                    Image(
                        painter = painterResource(R.drawable.ic_red_clock),
                        contentDescription = null,
                        modifier = Modifier
                            .size(14.dp)
                            .padding(end = 4.dp)
                    )
                    Text(
                        text = formatRemainingTime(info, nowSec),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFFFA423C)
                    )
                }

                // 按钮
                Box(
                    modifier = Modifier
                        .padding(start = 24.dp, end = 24.dp, top = 12.dp, bottom = 24.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black)
                        .clickable { onConfirm() },
                    contentAlignment = Alignment.Center
                ) {
                    // clip comes before clickable in the button's modifier chain, so the default
                    // ripple stays inside the 12dp rounded corners.
                    Text(
                        text = "确认领取",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // remember keeps the same interaction source across recompositions. It is passed with
            // indication = null, so tapping the close icon shows no ripple.
            val interactionSource = remember { MutableInteractionSource() }

            // The close icon is declared last in the card box so it sits above the column, at the
            // top-end corner.
            Image(
                painter = painterResource(R.drawable.ic_dialog_close),
                contentDescription = "关闭",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 28.dp, end = 24.dp)
                    .size(16.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) { onClose() }
            )
        }

        // This header image is drawn after the card, so it sits on top, 180dp wide and centered
        // over the card's upper edge.
        Image(
            painter = painterResource(R.drawable.img_bonus_header),
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .width(180.dp)
                .align(Alignment.TopCenter)
        )
    }
}

/**
 * 分隔线：水平渐变，可选反向
 */
@Composable
private fun GradientLine(reverse: Boolean) {
    val lineColor = Color(0xFFE4E7EB)
    // The colour list decides which end is transparent, because horizontalGradient spreads the
    // colours from left to right across the 66.5dp width.
    val colors = if (reverse) {
        listOf(lineColor, Color.Transparent)
    } else {
        listOf(Color.Transparent, lineColor)
    }
    Box(
        modifier = Modifier
            .width(66.5.dp)
            .height(1.dp)
            .background(Brush.horizontalGradient(colors = colors))
    )
}

/**
 * Both branches treat info.endAt and nowSec as epoch seconds. New users see a countdown, while
 * everyone else sees the absolute end time.
 */
fun formatRemainingTime(info: BonusActivityInfo, nowSec: Long): String {
    return if (info.isNewUser) {
        // coerceAtLeast(0) makes an ended activity show 0 days 0 hours 0 minutes instead of
        // negative numbers.
        val remain = (info.endAt - nowSec).coerceAtLeast(0)
        // For example, remain = 90061 gives days = 1. The leftover 3661 gives hours = 1, and 3661
        // % 3600 = 61 gives mins = 1. The final second is dropped because integer division
        // truncates.
        val days = remain / 86400
        val hours = (remain % 86400) / 3600
        // Using remain % 3600 directly is correct because 86400 is a whole multiple of 3600, so
        // whole days are already removed.
        val mins = (remain % 3600) / 60
        "剩余 $days 天 $hours 小时 $mins 分"
    } else {
        // A new formatter is built on every call. It uses the device's default locale and default
        // time zone.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        // The seconds are multiplied by 1000 because Date expects epoch milliseconds.
        val end = sdf.format(Date(info.endAt*1000))
        "$end 活动截止"
    }
}
