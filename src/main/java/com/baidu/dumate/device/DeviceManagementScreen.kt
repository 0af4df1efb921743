/*
 * Renders a device-management screen from a DeviceManagementUiState, with a fixed top bar above
 * one scrolling list. The list holds a download guide card, a device section and a trailing
 * spacer. Data flows one way: the caller supplies the banner text and the device list, and the
 * screen reports only back and copy taps through two callbacks, keeping no state of its own.
 * DeviceManagementScreen assembles the list, DownloadGuideCard draws the card and its optional
 * banner, and deviceListSection adds a header plus either a placeholder or one row per device.
 * Each row is drawn by DeviceItem and DeviceAvatar.
 */
package com.baidu.dumate.device

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import com.baidu.tzeditor.base.view.exposure.trackExposure
import com.baidu.ubc.UbcLogger

/**
 * Entry composable; it recomposes whenever the caller passes a new uiState, and reads only its
 * banner and devices fields.
 */
@Composable
internal fun DeviceManagementScreen(
    uiState: DeviceManagementUiState,
    onBackClick: () -> Unit,
    onCopyClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F8FA))
            .statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DeviceManagementTopBar(onBackClick)
        // weight(1f) gives the list all the height left under the 56dp top bar, so the list
        // scrolls while the bar stays in place.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(start = 18.dp, top = 12.dp, end = 18.dp)
        ) {
            // Fixed string keys sit in the same key space as device rows keyed by deviceId;
            // Compose requires every key in one lazy list to be unique, so a deviceId equal to one
            // of these strings would clash.
            item(
                key = "download_guide",
                content = {
                    DownloadGuideCard(onCopyClick, uiState.banner)
                    Spacer(Modifier.height(14.dp))
                })
            // The LazyColumn receiver is passed explicitly as scope because deviceListSection is a
            // plain function, not a LazyListScope extension.
            deviceListSection(
                this,
                uiState.devices,
            )
            item(
                key = "bottom_spacer",
                content = DeviceManagementComposables.getSpacerContent()
            )
        }
    }
}

@Composable
private fun DeviceManagementTopBar(onBackClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
    ) {
        // Modifier order sets the tap area: the 14dp start padding lies outside clickable, while
        // the 4dp padding lies inside it. A 20dp icon therefore gets a 28dp square touch target.
        Image(
            painter = painterResource(R.drawable.ic_dumate_back),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 14.dp)
                .clickable(onClick = onBackClick)
                .padding(4.dp)
                .size(20.dp)
        )
        // The title is centred on the full bar width rather than the space right of the icon, so
        // the back icon never shifts it.
        Text(
            text = "设备管理",
            modifier = Modifier.align(Alignment.Center),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun DownloadGuideCard(onCopyClick: () -> Unit, banner: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
    ) {
        // FillWidth scales the header to the card width minus the 8dp of side padding and keeps
        // its aspect ratio, so the height follows the drawable.
        Image(
            painter = painterResource(R.drawable.bg_connect_pc_guide_header),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 4.dp, end = 4.dp)
                .clip(RoundedCornerShape(8.dp))
                .border(1.dp, Color(0x0D000000), RoundedCornerShape(8.dp)),
            contentScale = ContentScale.FillWidth
        )
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "下载电脑端，任务/文件实时同步，大屏处理更顺手，跨设备办公零断点",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 22.sp
            )
            Spacer(Modifier.height(8.dp))
            // clickable comes before the horizontal padding, so a tap anywhere in the 40dp row,
            // padding included, calls onCopyClick. The shown address text is not passed; the
            // callback alone decides what is copied.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFFF7F9FC))
                    .border(1.dp, Color(0xFFE5E9ED), RoundedCornerShape(8.dp))
                    .clickable(onClick = onCopyClick)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "pc-client.example",
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    fontSize = 14.sp,
                    lineHeight = 22.sp
                )
                // This 1dp by 16dp separator and the copy icon sit at the row's end because the
                // address text takes weight(1f) of the remaining width.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(16.dp)
                        .background(Color(0xFFD9D9D9))
                )
                Spacer(Modifier.width(16.dp))
                Image(
                    painter = painterResource(R.drawable.ic_copy),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
            // An empty banner drops both the banner row and its 12dp spacer, so the card ends
            // directly under the copy row.
            if (banner.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // trackExposure wraps the UbcLogger report call with the arguments 0.1f and 1000L;
                // when it fires is decided by that modifier, not here.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            Brush.horizontalGradient(
                                0f to Color(0xFFF8F0FF),
                                0.5f to Color(0xFFF7F9FF),
                                1f to Color(0xABDAEFFF)
                            )
                        )
                        .trackExposure(0.1f, 1000L) {
                            UbcLogger.reportWiseLeadPcLimitPopup()
                        }
                    ,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Spacer(Modifier.width(7.dp))
                    Text(
                        text = "限时活动",
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color(0xFFFF6363), Color(0xE0C443FF))
                                )
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 15.sp
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = banner,
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp
                    )
                }
            }
        }
    }
}

/**
 * Adds the device section to the caller's lazy list as separate items, so rows are composed lazily
 * instead of inside one tall item.
 */
private fun deviceListSection(
    scope: LazyListScope,
    list: List<DeviceManagementDeviceUi>
) {
    val composables = DeviceManagementComposables
    scope.item(
        key = "device_section_header",
        content = composables.getTitleContent()
    )

    // With no devices the section shows only the header and one placeholder item, and no rows or
    // dividers.
    if (list.isEmpty()) {
        scope.item(
            key = "device_section_empty",
            content = composables.getEmptyContent()
        )
    } else {
        // Rows are keyed by deviceId, so scroll position and item state follow a device when the
        // list reorders; duplicate deviceIds would break Compose's unique-key rule.
        scope.itemsIndexed(
            items = list,
            key = { _, device -> device.deviceId }
        ) { index, device ->
            val top = if (index == 0) 16.dp else 0.dp
            // Only the first row rounds its top corners and only the last rounds its bottom. With
            // three devices, index 0 gets 16dp top corners, index 2 gets 16dp bottom corners and
            // index 1 stays square. A single device gets all four.
            val bottom = if (index == list.lastIndex) 16.dp else 0.dp
            // Each row clips and fills its own white background, so consecutive rows join into
            // what looks like one rounded card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(
                        RoundedCornerShape(
                            topStart = top,
                            topEnd = top,
                            bottomStart = bottom,
                            bottomEnd = bottom
                        )
                    )
                    .background(Color.White)
            ) {
                DeviceItem(device)
                // Dividers appear only between rows. With three devices, rows 0 and 1 draw one and
                // row 2 does not, so no line touches the rounded bottom edge.
                if (index < list.lastIndex) {
                    Divider(
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp),
                        color = Color(0xFFE4E7EB),
                        thickness = 0.5.dp
                    )
                }
            }
        }
    }
}

@Composable
private fun DeviceItem(device: DeviceManagementDeviceUi) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar gets a fixed 32dp box, and the 12dp spacer separates it from the text column
        // that takes the remaining width.
        DeviceAvatar(device.deviceType, device.online, Modifier.size(32.dp))
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            // Both lines are limited to one line with an ellipsis, so long names or subtitles
            // cannot change the row height.
            Text(
                text = device.deviceName,
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 22.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = device.subtitle,
                color = Color(0xFF818999),
                fontSize = 12.sp,
                lineHeight = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun DeviceAvatar(type: DeviceType, online: Boolean, modifier: Modifier = Modifier) {
    Box(modifier = modifier) {
        // This when has no else branch, so it compiles only while it covers every DeviceType;
        // adding a type requires a new icon branch here.
        val iconRes = when (type) {
            DeviceType.PC -> R.drawable.icon_pc_task_with_margin
            DeviceType.MOBILE -> R.drawable.icon_mobile_task_with_margin
        }
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
        // The 8dp status badge is drawn in the top-end corner of the 32dp box, overlapping the
        // device icon.
        Canvas(
            modifier = Modifier
                .size(8.dp)
                .align(Alignment.TopEnd)
        ) {
            // The white disc fills the badge; minDimension is 8dp in pixels, giving a 4dp radius.
            drawCircle(
                Color.White,
                radius = size.minDimension / 2f
            )
            // This disc is drawn second with a radius of 4dp minus 1dp, which is 3dp, leaving a
            // 1dp white ring. Reversing the two draws would hide the status colour.
            drawCircle(
                color = Color(if (online) 0xFF34C759 else 0xFFFF3B30),
                radius = size.minDimension / 2f - 1.dp.toPx()
            )
        }
    }
}
