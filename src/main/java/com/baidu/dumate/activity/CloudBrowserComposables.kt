/*
 * Builds the cloud browser settings screen in Jetpack Compose: a top bar with a back icon and a
 * centred title, above a white rounded card holding two setting rows. The composables keep no
 * state of their own. Every tap goes straight to a caller-supplied callback, so the switch only
 * changes when the caller passes a new CloudBrowserSettingsUiState. Each row puts a title and
 * subtitle beside a trailing action slot, filled either by the custom switch or by the clear
 * button.
 */
package com.baidu.dumate.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R

/**
 * Fixed 50×36dp pill. Clip comes before background and clickable, so both the pale fill and the
 * press ripple follow the rounded corners.
 */
@Composable
fun ClearButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .width(50.dp)
            .height(36.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF2F5FA))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "清理",
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 20.sp,
        )
    }
}

@Composable
fun CloudBrowserScreen(
    uiState: CloudBrowserSettingsUiState,
    onBackClick: () -> Unit,
    onKeepLoginClick: () -> Unit,
    onClearBrowserDataClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F8FA))
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CloudBrowserTopBar(onBackClick = onBackClick)

        // Padding is applied before fillMaxWidth, so the card fills the width left over after the
        // 18dp side margins.
        CloudBrowserSettingCard(
            uiState = uiState,
            onKeepLoginClick = onKeepLoginClick,
            onClearBrowserDataClick = onClearBrowserDataClick,
            modifier = Modifier
                .padding(start = 18.dp, top = 16.dp, end = 18.dp)
                .fillMaxWidth(),
        )
    }
}

@Composable
fun CloudBrowserSettingCard(
    uiState: CloudBrowserSettingsUiState,
    onKeepLoginClick: () -> Unit,
    onClearBrowserDataClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before the white background rounds the card's corners. It also clips both rows and
    // the divider drawn inside it.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CloudBrowserSettingRow(
            title = "保持登录状态",
            subtitle = "开启后，云端浏览器将记住你的登录信息，无需每次重新登录。信息隔离存储，安全可控。",
            action = {
                CustomCloudBrowserSwitch(
                    checked = uiState.keepLoginEnabled,
                    onClick = onKeepLoginClick,
                )
            },
        )

        // The divider is inset only at the start, by 16dp, matching the rows' horizontal padding
        // so it lines up with the text.
        Divider(
            modifier = Modifier.padding(start = 16.dp),
            color = Color(0xFFEEEEEE),
            thickness = 0.5.dp,
        )

        CloudBrowserSettingRow(
            title = "浏览器数据",
            subtitle = "包括云端浏览器使用过程中产生的Cookie、网站数据以及缓存文件。清理后将清空登录信息。",
            action = {
                ClearButton(onClick = onClearBrowserDataClick)
            },
        )
    }
}

@Composable
fun CloudBrowserSettingRow(
    title: String,
    subtitle: String,
    action: @Composable () -> Unit,
) {
    // Every row has the same fixed 98dp height, whatever the subtitle length, with the text and
    // the action centred vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(98.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left after the 16dp spacer and the
        // action. Long subtitles then wrap instead of pushing the action off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
            )

            Spacer(modifier = Modifier.height(2.dp))

            Text(
                text = subtitle,
                color = Color(0xFF818999),
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }

        Spacer(modifier = Modifier.width(16.dp))

        action()
    }
}

@Composable
fun CloudBrowserTopBar(
    onBackClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Modifier order sets the tap area. The outer 14dp padding lies outside clickable and the
        // 4dp padding inside it, so the clickable square is 20+4+4 = 28dp.
        Image(
            painter = painterResource(id = R.drawable.ic_dumate_back),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 14.dp)
                .clickable(onClick = onBackClick)
                .padding(4.dp)
                .size(20.dp),
        )

        // Box overlays its children, so the title is centred across the full bar width no matter
        // how wide the back icon is.
        Text(
            text = "云端浏览器",
            modifier = Modifier.align(Alignment.Center),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun CustomCloudBrowserSwitch(
    checked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trackWidth: Dp = 38.dp,
    trackHeight: Dp = 20.dp,
    thumbSize: Dp = 16.dp,
    checkedTrackColor: Color = Color(0xFF352EFF),
    uncheckedTrackColor: Color = Color(0xFFE1E5EE),
    thumbColor: Color = Color.White,
) {
    // This inset centres the thumb vertically. With the defaults it is (20−16)/2 = 2dp, and it
    // drops to 0 if the thumb is taller than the track.
    val thumbPadding = ((trackHeight - thumbSize) / 2).coerceAtLeast(0.dp)
    // With the defaults, checked gives 38−16−2 = 20dp and unchecked gives 2dp. The coerce stops a
    // track narrower than thumb plus inset from giving a smaller offset than the unchecked one.
    val thumbOffset = if (checked) {
        trackWidth - thumbSize - thumbPadding
    } else {
        thumbPadding
    }.coerceAtLeast(thumbPadding)

    // A corner radius of half the track height makes a pill. Clip sits before clickable, so the
    // ripple stays inside it. Track colour and thumb position switch at once, with no animation.
    Box(
        modifier = modifier
            .width(trackWidth)
            .height(trackHeight)
            .clip(RoundedCornerShape(trackHeight / 2))
            .background(if (checked) checkedTrackColor else uncheckedTrackColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The thumb sits at CenterStart and is moved by start padding. A corner radius of half its
        // size makes it a circle.
        Box(
            modifier = Modifier
                .padding(start = thumbOffset)
                .size(thumbSize)
                .clip(RoundedCornerShape(thumbSize / 2))
                .background(thumbColor),
        )
    }
}
