/*
 * Shows a full-screen black image viewer with a top bar for close and download, a horizontal pager
 * of image pages, and a numbered wheel at the bottom when there are at least two items. The main
 * pager state decides which item is current. The title and the download target are both read from
 * its currentPage. The wheel keeps its own pager state and syncs in both directions: changes to
 * the main page animate the wheel, and a settle that the user drove on the wheel scrolls the main
 * pager. A single in-progress flag disables the download button and blocks repeat clicks until a
 * download callback arrives while the activity is still alive.
 */
package com.baidu.dumate.conversation.ui.preview

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import com.baidu.dumate.util.ActivityLookup
import com.baidu.dumate.util.FileDownloader
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * 图片预览主屏：黑底 HorizontalPager + 顶部返回/下载 + 底部指示轮滚。
 *
 * @param items 图片列表
 * @param initialIndex 起始页下标
 * @param onClose 关闭回调（返回按钮）
 */
@Composable
internal fun ImageViewerScreen(
    items: List<ImageViewerItem>,
    initialIndex: Int,
    onClose: () -> Unit,
) {
    // The pageCount lambda reads items.size on each call, so the pager's page count tracks the
    // list. initialIndex only seeds the state when it is first created.
    val pagerState = rememberPagerState(
        initialPage = initialIndex,
        pageCount = { items.size },
    )
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // This flag is shared by the button's enabled state and the click guard below. It is set back
    // to false only inside callbacks that pass the activity-alive check.
    val downloadInProgress = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部栏：返回 / 文件名 / 下载
        val currentItem = items.getOrNull(pagerState.currentPage)
        // If the current page has no item, the title is empty, and ViewerTopBar then shows its
        // fallback title.
        val currentName = currentItem?.filename.orEmpty()
        // The download lambda reads currentPage again when it is clicked. Its guards run in order:
        // an item must exist, no download may be running, and an activity must be found. Only
        // after all three pass is the flag set and the start time recorded.
        ViewerTopBar(
            title = currentName,
            downloadInProgress = downloadInProgress.value,
            onClose = onClose,
            onDownloadClick = {
                val item = items.getOrNull(pagerState.currentPage) ?: return@ViewerTopBar
                if (downloadInProgress.value) return@ViewerTopBar
                val activity = ActivityLookup.findActivity(context) ?: return@ViewerTopBar
                downloadInProgress.value = true
                val downloadStartMs = SystemClock.elapsedRealtime()
                ViewerTraceReporter.logStage("viewer_download_start", "file=${item.filename}")
                val downloader = FileDownloader(activity)
                downloader.download(
                    urlString = item.url,
                    onSuccess = { result ->
                        // Activity 已结束时丢弃回调
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            // The flag is cleared first so the button is enabled again before the
                            // toast is shown.
                            downloadInProgress.value = false
                            // downloadStartMs comes from elapsedRealtime, a monotonic clock, so
                            // changes to the wall clock do not skew the reported duration.
                            ViewerTraceReporter.reportDuration(
                                "viewer_download_success",
                                downloadStartMs,
                                mapOf(
                                    "file" to item.filename,
                                    "mime" to result.mimeType,
                                ),
                            )
                            ToastUtils.showRes(R.string.image_viewer_saved)
                        } else {
                            // On this path the callback is only logged. The flag and the toast are
                            // left alone because the activity is finishing or destroyed.
                            ViewerTraceReporter.logAnomaly(
                                "viewer_download_callback_dropped",
                                "stage=success file=${item.filename}",
                            )
                        }
                    },
                    onError = { kind, msg ->
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            downloadInProgress.value = false
                            ViewerTraceReporter.logAnomaly(
                                "viewer_download_failed",
                                "kind=$kind msg=$msg file=${item.filename}",
                            )
                            ToastUtils.showRes(R.string.image_viewer_save_failed)
                        } else {
                            ViewerTraceReporter.logAnomaly(
                                "viewer_download_callback_dropped",
                                "stage=error kind=$kind file=${item.filename}",
                            )
                        }
                    },
                )
            },
        )

        // 中间区域：占满剩余空间，顶部对齐
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // A page is marked active only when it is the settledPage. During a swipe, the page
            // coming in stays inactive until scrolling stops.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                val item = items[page]
                ImageViewerPage(
                    item = item,
                    isActive = page == pagerState.settledPage,
                )
            }
        }

        // 底部指示轮滚：占据 56.dp 固定高度
        if (items.size > 1) {
            // Choosing a wheel item only animates the main pager. The first collector in
            // IndicatorWheel then moves the wheel to follow it.
            IndicatorWheel(
                count = items.size,
                pagerState = pagerState,
                onSelect = { index ->
                    scope.launch {
                        pagerState.animateScrollToPage(index)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(WHEEL_HEIGHT),
            )
        }
    }
}

/**
 * 底部指示轮滚：BoxWithConstraints 取屏宽 → itemWidth = W/6 → contentPadding = (W - itemWidth)/2，
 * 使中间页面吸附到屏幕中线。主 pager 与轮滚双向同步；轮滚到主 pager 的同步仅在用户拖动轮滚后触发。
 */
@Composable
private fun IndicatorWheel(
    count: Int,
    pagerState: PagerState,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This read only sets the wheel's starting page. Later changes reach the wheel through the
    // snapshotFlow collector.
    val currentPage = pagerState.currentPage
    val wheelState = rememberPagerState(
        initialPage = currentPage,
        pageCount = { count },
    )
    // 用户拖动轮滚指示带时记录
    val wheelDragged = wheelState.interactionSource.collectIsDraggedAsState()
    // The flag turns true when a drag starts and stays true until the settled-page collector uses
    // it. Because of this, the settle after a fling still counts as user-driven even though the
    // drag has already ended.
    val wheelDrivenByUser = remember { mutableStateOf(false) }
    // This effect restarts each time the drag state changes. It only ever sets the flag to true.
    LaunchedEffect(wheelDragged.value) {
        if (wheelDragged.value) wheelDrivenByUser.value = true
    }
    // currentPage 变化（用户拖动主图）→ wheelState 动画跟随
    LaunchedEffect(pagerState, wheelState) {
        // collectLatest cancels a running wheel animation when the main page changes again. The
        // check for wheelDragged keeps the wheel from fighting a finger that is dragging it.
        snapshotFlow { pagerState.currentPage }.collectLatest { page ->
            if (!wheelDragged.value && wheelState.currentPage != page) {
                wheelState.animateScrollToPage(page)
            }
        }
    }
    // wheelState 静止稳态 → 同步 currentPage 到 pagerState（仅 user 驱动）
    LaunchedEffect(pagerState, wheelState) {
        // Example: the user drags the wheel from 2 to 5 and it settles at 5. The flag is consumed
        // and the main pager animates to 5. The first collector then finds the pages equal and
        // does nothing.
        snapshotFlow { wheelState.settledPage }.collectLatest { settled ->
            if (!wheelDrivenByUser.value) return@collectLatest
            // The flag is cleared before scrolling. A settle caused by the wheel following the
            // main pager, such as after a tap, therefore never pushes back to the main pager.
            wheelDrivenByUser.value = false
            if (pagerState.currentPage != settled) {
                pagerState.animateScrollToPage(settled)
            }
        }
    }

    BoxWithConstraints(modifier = modifier) {
        // 居中对齐：itemWidth = W/6 → contentPadding = (W - itemWidth)/2 ≈ 5W/12 ≥ 0。
        val maxW: Dp = maxWidth
        // Example: maxW = 360dp gives itemW = 60dp and sideInset = 150dp. Since 150 + 60 + 150 =
        // 360, the current item sits exactly at the center.
        val itemW: Dp = maxW / 6
        val sideInset: Dp = ((maxW - itemW) / 2).coerceAtLeast(0.dp)
        HorizontalPager(
            state = wheelState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = sideInset),
            pageSize = PageSize.Fixed(itemW),
            verticalAlignment = Alignment.CenterVertically,
        ) { page ->
            val distance = abs(page - wheelState.currentPage - wheelState.currentPageOffsetFraction)
            // Because of the 0.5 threshold, the highlight moves to the next number at the midpoint
            // of a swipe.
            val isSelected = distance < 0.5f
            // selected 实心白 + 数字 #000；其他半透明白底，数字 #FFF；页码 = page + 1
            val fillColor: Color = if (isSelected) Color.White else Color(0x33FFFFFF)
            val textColor: Color = if (isSelected) Color.Black else Color.White
            // Example: a distance of 1 gives an alpha of 0.68, and a distance of 2 gives 0.36. A
            // distance of 3 or more is clamped to 0.32.
            val fade = (1f - distance * 0.32f).coerceIn(0.32f, 1f)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(enabled = !isSelected) { onSelect(page) },
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(DOT_SIZE)
                        .graphicsLayer {
                            // Example: a distance of 1 gives a scale of 0.82, while a distance of
                            // 2 would give 0.64 and is clamped to 0.72.
                            val s = (1f - distance * 0.18f).coerceIn(0.72f, 1f)
                            scaleX = s
                            scaleY = s
                            alpha = fade
                        }
                        .background(fillColor, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The labels are 1-based, so page 0 shows as "1".
                    Text(
                        text = (page + 1).toString(),
                        color = textColor,
                        fontSize = 13.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}

/**
 * 顶部栏：返回 / 文件名（居中） / 下载。
 * 文件名为空白时回退到默认标题；下载进行中时下载按钮不可用。
 */
@Composable
private fun ViewerTopBar(
    title: String,
    downloadInProgress: Boolean,
    onClose: () -> Unit,
    onDownloadClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        IconButton(
            onClick = onClose,
            modifier = Modifier.size(48.dp),
        ) {
            CloseIcon(
                contentDescription = stringResource(id = R.string.image_viewer_back),
                tint = Color.White,
            )
        }

        // ifBlank also replaces titles that contain only whitespace, not just empty ones.
        val displayTitle = title.ifBlank { stringResource(id = R.string.image_viewer_title_fallback) }
        Text(
            text = displayTitle,
            color = Color.White,
            fontSize = 17.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f),
        )

        // enabled follows the in-progress flag. The caller's own check still stops a second click
        // that lands before this recomposes.
        IconButton(
            onClick = onDownloadClick,
            enabled = !downloadInProgress,
            modifier = Modifier.size(48.dp),
        ) {
            DownloadIcon(
                contentDescription = stringResource(id = R.string.image_viewer_save),
                tint = Color.White,
            )
        }
    }
}

/**
 * This fixed height holds the wheel row, and the wheel pager fills it.
 */
private val WHEEL_HEIGHT: Dp = 56.dp
/**
 * This is the circle's diameter inside each wheel slot. It is scaled down by distance in
 * graphicsLayer.
 */
private val DOT_SIZE: Dp = 28.dp
