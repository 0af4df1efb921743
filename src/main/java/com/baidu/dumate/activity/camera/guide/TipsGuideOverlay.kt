/*
 * Draws a full-screen guide over the camera: a dimmed scrim holding a pager of demo problems, a
 * close button, and a fake shutter with a speech bubble that is shifted until it sits over the
 * real shutter. TipsGuideOverlay computes the top of the shutter area. GuideContentLayout fits the
 * banner row and close button into the space above that top. ShutterActionArea reports where its
 * fake shutter actually landed so the overlay can correct the offset. User actions leave only as
 * TipsGuideIntent values through onIntent, and state is only read here.
 */
package com.baidu.dumate.activity.camera.guide

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import com.baidu.dumate.widget.compose.boundsOnScreen
import com.baidu.ubc.UbcLogger

@Composable
fun TipsGuideOverlay(
    state: TipsGuideState,
    shutterBoundsOnScreen: Rect?,
    onIntent: (TipsGuideIntent) -> Unit,
) {
    val density = LocalDensity.current
    // Keyed on Unit, so the show event is reported once each time the overlay enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { UbcLogger.reportTipsGuideShow() }

    // Taps on the scrim are consumed so they do not reach the camera below.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(scrimColor).pointerInput(Unit) { detectTapGestures { } }) {
        val screenWidth = maxWidth
        val screenHeight = maxHeight
        // Used when no real shutter bounds are known: it stacks the label, shutter, padding and
        // spacer up from the bottom, so an 800dp-tall screen gives 800-38-70-40-4 = 648dp.
        val shutterFallbackTop = screenHeight - labelHeight - shutterSize - contentPadding - spacerHeight
        // Holds a pixel correction that nudges the fake shutter. It resets to zero whenever the
        // real shutter bounds or the screen size change, so an old offset is not carried into a
        // new layout.
        var demoDragDragY by remember(shutterBoundsOnScreen, screenWidth, screenHeight) { mutableFloatStateOf(0f) }
        // Starts from the real shutter's centre, adds the correction, then backs off half a
        // shutter plus the padding and spacer. The result is clamped to the screen so the layouts
        // never get a negative or off-screen top.
        val fakeShutterTop = (shutterBoundsOnScreen?.let { bounds ->
            with(density) {
                bounds.center.y.toDp() + demoDragDragY.toDp() - shutterSize / 2 - contentPadding - spacerHeight
            }
        } ?: shutterFallbackTop).coerceIn(0.dp, maxHeight)

        GuideContentLayout(
            modifier = Modifier.fillMaxSize(),
            actionTop = fakeShutterTop,
            block = { DemoBannerRow(state = state, onIntent = onIntent) },
            close = {
                Box(modifier = Modifier.size(closeButtonTouchSize), contentAlignment = Alignment.Center) {
                    CloseButton(onClick = { onIntent(TipsGuideIntent.DismissIntent) })
                }
            },
        )

        ShutterActionArea(
            modifier = Modifier.align(Alignment.TopCenter).padding(top = fakeShutterTop),
            onPick = { onIntent(TipsGuideIntent.PickCurrentIntent) },
            onFakeBoundsChange = { fakeBounds ->
                // Shift the fake shutter until it lies over the real one on screen.
                if (shutterBoundsOnScreen != null) {
                    // Adds the pixel gap between the two centres. A real centre at 1500px and a
                    // fake one at 1460px adds 40px, so the next layout moves the shutter down by
                    // that much; once the centres match, the delta is zero and the value stops
                    // changing.
                    demoDragDragY += shutterBoundsOnScreen.center.y - fakeBounds.center.y
                }
            },
        )

        if (state.picking) {
            // The empty click handler swallows taps, so while picking, the shutter, pager and
            // close button cannot be reached.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.35f))
                    .clickable(enabled = true) {},
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(progressSize), color = Color.White, strokeWidth = 3.dp)
            }
        }
    }
}

@Composable
private fun ShutterActionArea(
    modifier: Modifier,
    onPick: () -> Unit,
    onFakeBoundsChange: (Rect) -> Unit,
) {
    // The host view is given to boundsOnScreen so the reported bounds can be compared with
    // shutterBoundsOnScreen.
    val view: View = LocalView.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GuideBubble(text = "用示例题，点击体验", arrow = BubbleArrow.Down)
        Spacer(modifier = Modifier.height(spacerHeight))
        // Only the shutter's bounds are reported, not the whole column, so the correction lines up
        // the shutter centres whatever the bubble's height.
        FakeShutterButton(onClick = onPick, modifier = Modifier.onGloballyPositioned { coordinates ->
            onFakeBoundsChange(coordinates.boundsOnScreen(view))
        })
    }
}

@Composable
internal fun CloseButton(onClick: () -> Unit) {
    // Taps register on this 32dp circle only; the 44dp box around it in the overlay just reserves
    // layout room.
    Box(
        modifier = Modifier.size(closeButtonSize).clip(CircleShape).background(Color.White.copy(alpha = 0.2f)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(R.drawable.ic_dumate_camera_close), contentDescription = "关闭引导", modifier = Modifier.size(14.dp))
    }
}

@Composable
private fun FakeShutterButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The 3dp ring is stroked on the edge radius, so its outer half falls outside and is clipped
    // by CircleShape, leaving about 1.5dp visible.
    Canvas(modifier = modifier.size(shutterSize).clip(CircleShape).clickable(onClick = onClick), onDraw = {
        drawCircle(color = Color.White.copy(alpha = 0.2f))
        drawCircle(color = Color.White, radius = size.minDimension / 2f, style = Stroke(width = 3.dp.toPx()))
    })
}

/**
 * Reads its children by position and expects block to emit exactly one node before close's. Both
 * are measured with zero minimums so each keeps its natural size inside the full-screen
 * constraints.
 */
@Composable
private fun GuideContentLayout(
    modifier: Modifier,
    actionTop: Dp,
    block: @Composable () -> Unit,
    close: @Composable () -> Unit,
) {
    Layout(
        modifier = modifier,
        content = {
            block()
            close()
        },
    ) { measurables, constraints ->
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val contentPlaceable = measurables[0].measure(looseConstraints)
        val closePlaceable = measurables[1].measure(looseConstraints)
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        val actionTopPx = actionTop.roundToPx().coerceIn(0, height)
        val gap = closeButtonGap.roundToPx()
        // Room the close button needs under the banner: the gap, its own height and a bottom
        // margin that is reserved but not used when placing.
        val reserved = closeButtonBottomMargin.roundToPx() + closePlaceable.height + gap
        // Centred above the action area, moved up when the close button would not fit below it.
        val contentY = ((actionTopPx - contentPlaceable.height) / 2)
            .coerceAtMost(actionTopPx - reserved - contentPlaceable.height)
            .coerceAtLeast(0)
        // Example at 3x density with a 400px banner and a 132px close slot, so reserved is
        // 120+132+84 = 336. With actionTop 1600px, the centred y is 600 and the cap is 864, giving
        // 600. With actionTop 900px, the centred y is 250 but the cap is 164, giving 164.
        layout(width, height) {
            contentPlaceable.placeRelative((width - contentPlaceable.width) / 2, contentY)
            closePlaceable.placeRelative((width - closePlaceable.width) / 2, contentY + contentPlaceable.height + gap)
        }
    }
}

@Composable
internal fun DemoBannerRow(state: TipsGuideState, onIntent: (TipsGuideIntent) -> Unit) {
    // With no demos the row emits nothing.
    if (state.demos.isEmpty()) return
    // Clamps the stored focus to a valid page, so focusedIndex 5 with three demos opens on page 2.
    val pagerState = rememberPagerState(initialPage = state.focusedIndex.coerceIn(0, state.demos.lastIndex), pageCount = { state.demos.size })
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current page at start and after each change, so the initial page
        // is also sent back as a FocusIndexIntent.
        snapshotFlow { pagerState.currentPage }.collect { onIntent(TipsGuideIntent.FocusIndexIntent(it)) }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val rowHeight = computeMetrics(maxWidth, LocalDensity.current)
        // Horizontal padding of half the leftover width centres one fixed-width card: a 360dp row
        // with 300dp cards gets 30dp on each side.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().height(rowHeight.cardHeight),
            contentPadding = PaddingValues(horizontal = ((maxWidth - rowHeight.cardWidth) / 2).coerceAtLeast(0.dp)),
            pageSize = PageSize.Fixed(rowHeight.cardWidth),
            pageSpacing = rowHeight.gap,
            verticalAlignment = Alignment.CenterVertically,
        ) { page ->
            val demo = state.demos[page]
            // Shadow, border, clip and corner radius all scale to 20% of the card height, so a
            // 200dp card gets 40dp corners.
            Box(
                modifier = Modifier
                    .size(width = rowHeight.cardWidth, height = rowHeight.cardHeight)
                    .shadow(elevation = rowHeight.cardHeight * 0.2f, shape = RoundedCornerShape(rowHeight.cardHeight * 0.2f))
                    .border(width = 1.dp, color = Color(0x0D000000), shape = RoundedCornerShape(rowHeight.cardHeight * 0.2f))
                    .clip(RoundedCornerShape(rowHeight.cardHeight * 0.2f))
                    .background(Color.White),
            ) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(text = demo.title, color = Color.Black, style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 21.sp))
                    // Body text scales with the card too: a 200dp card gives 16.4sp text on 22.8sp
                    // lines, cut to four lines.
                    Text(text = demo.content, color = Color.Black, style = TextStyle(fontSize = (rowHeight.cardHeight.value * 0.082f).sp, lineHeight = (rowHeight.cardHeight.value * 0.114f).sp), maxLines = 4)
                }
            }
        }
    }
}

/**
 * About 70% opaque black behind the whole guide.
 */
private val scrimColor = Color(0xB3000000)

/** The tips guide's icon size, also the gap between its title and the banner row. */
internal val tipsIconSize = 24.dp

/**
 * Slot size for the close button in GuideContentLayout, larger than its visible 32dp circle.
 */
private val closeButtonTouchSize = 44.dp

private val closeButtonGap = 28.dp

/**
 * Only counted in GuideContentLayout's position cap; nothing is placed in it.
 */
private val closeButtonBottomMargin = 40.dp

private val closeButtonSize = 32.dp

/**
 * Size of the fake shutter, also used in TipsGuideOverlay's fallback and centre-to-top math.
 */
private val shutterSize = 70.dp

private val progressSize = 36.dp

/**
 * Gap between the bubble and the fake shutter, subtracted again when computing the shutter area's
 * top.
 */
private val spacerHeight = 4.dp

private val contentPadding = 40.dp

/**
 * Used only in the fallback top when real shutter bounds are absent.
 */
private val labelHeight = 38.dp

/**
 * Three sample entries, each with a short heading string and a longer question text.
 */
private val demoItems = listOf(
    RecognitionDemo("", "鸡兔同笼", "鸡和兔在一个笼子里，数一数头，共35个。数一数脚，共94个。请问鸡和兔各有几只？"),
    RecognitionDemo("", "农夫过河", "农夫带狼、羊、白菜过河，船每次仅能带一样。无人看管时狼吃羊、羊吃菜。农夫如何安全带他们过河？"),
    RecognitionDemo("", "键位巧思", "键盘字母不按ABC顺序排列，最初是出于什么目的？"),
)
