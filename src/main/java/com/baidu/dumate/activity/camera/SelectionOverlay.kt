/*
 * Draws rectangular question selections over an image that may be rotated, and edits them by
 * touch. SelectionOverlayCanvas dims the view, cuts the active selection out of the dimming and
 * outlines every selection. SelectionGestureLayer wraps the content and turns touches into either
 * taps that pick a selection or drags that move or resize the active one. During a drag it reports
 * the live ViewRect through onDraftChange, the same type SelectionOverlayCanvas takes as
 * draftRect. Touch points are mapped from layer coordinates into unrotated image-local pixels, and
 * inverseRotateOffset maps them back for gesture exclusion. QuestionSelection and ViewRect are
 * converted through CropGeometry using local width divided by image width.
 */
package com.baidu.dumate.activity.camera

import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.systemGestureExclusion
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val handleCornerRadius = 6.dp
private val strokeWidthNormal = 1.dp
private val strokeWidthThin = 0.5.dp
private val arcRadiusDp = 10.dp
private val arcStrokeWidth = 2.dp
/**
 * Half sizes of the corner and edge hit zones, passed to CropGeometry.hitTestZone and to the debug
 * drawing.
 */
private val cornerHalfDp = 16.dp
private val edgeHalfDp = 14.dp
private val minSideDp = 32.dp
/**
 * The central move zone is kept at least as large as the smallest side a resize may produce.
 */
private val moveZoneMinDp = minSideDp
private val inflateDp = 16.dp
/**
 * Translucent colours used only by the debug hotspot overlay.
 */
private val cornerColor = Color(0x55FF00FF)
private val edgeColor = Color(0x5500FFFF)
private val midColor = Color(0x55FFFF00)
private val fillColor = Color(0x4400FF00)

@Composable
fun SelectionGestureLayer(
    selections: List<QuestionSelection>,
    imageWidth: Int,
    imageHeight: Int,
    activeQid: Int?,
    imageCenterX: Float,
    imageCenterY: Float,
    imageLocalWidth: Float,
    imageLocalHeight: Float,
    rotationDegrees: Int,
    onSelect: (Int?) -> Unit,
    onSelectionChange: (Int?, QuestionSelection) -> Unit,
    onDraftChange: (ViewRect?) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Image centre and size arrive in dp and are converted to pixels, so they match pointer
    // positions and Canvas coordinates.
    val density = LocalDensity.current
    val cornerHalf = with(density) { cornerHalfDp.toPx() }
    val edgeHalf = with(density) { edgeHalfDp.toPx() }
    val minSide = with(density) { minSideDp.toPx() }
    val moveZoneMin = with(density) { moveZoneMinDp.toPx() }
    val centerX = with(density) { imageCenterX.dp.toPx() }
    val centerY = with(density) { imageCenterY.dp.toPx() }
    val localW = with(density) { imageLocalWidth.dp.toPx() }
    val localH = with(density) { imageLocalHeight.dp.toPx() }
    // Holds the rect being dragged for the debug overlay; null makes the overlay fall back to the
    // stored selection.
    val debugRect = remember { mutableStateOf<ViewRect?>(null) }
    // Any draft left from an earlier drag is dropped when the selections or active id change. This
    // is also the only place a finished drag's draft is cleared, because the success path below
    // does not clear it.
    LaunchedEffect(selections, activeQid) {
        setDebugRectState(debugRect, null)
        onDraftChange(null)
    }
    // With no selections or a zero-size image, the layer adds neither gesture handling nor
    // exclusion.
    val canInteract = selections.isNotEmpty() && localW > 0f && localH > 0f
    val inflatePx = with(density) { inflateDp.toPx() }

    // systemGestureExclusion needs Android 10 (Q) or later. It keeps system edge gestures from
    // taking drags that start near the active rect.
    val exclusionModifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && canInteract) {
        Modifier.systemGestureExclusion { _ ->
            val activeSelection = selections.firstOrNull { it.qid == activeQid }
                ?: return@systemGestureExclusion Rect.Zero
            // Local pixels per image pixel; a 1000-pixel-wide image shown 500 px wide gives 0.5.
            val viewScale = CropGeometry.safeDivide(localW, imageWidth)
            val rect = CropGeometry.selectionToRect(
                activeSelection,
                imageWidth,
                imageHeight,
                viewScale
            )
            val expandedRect = CropGeometry.expandRect(
                rect,
                inflatePx,
                localW,
                localH
            )
            // Only two opposite corners are mapped. Rotations here are multiples of 90 degrees, so
            // the rotated rectangle stays axis-aligned and these two corners define it.
            val topLeft = toImageOffset(
                expandedRect.left,
                expandedRect.top,
                centerX,
                centerY,
                localW,
                localH,
                rotationDegrees
            )
            val bottomRight = toImageOffset(
                expandedRect.right,
                expandedRect.bottom,
                centerX,
                centerY,
                localW,
                localH,
                rotationDegrees
            )
            // Rotation can swap which mapped corner is top-left, so min/max rebuild a valid rect.
            // For example, at 90 degrees with a 200x100 local area centred at (150,150), local
            // (0,0) maps to (200,50) and (200,100) maps to (100,250), giving (100,50)-(200,250).
            Rect(
                minOf(topLeft.x, bottomRight.x),
                minOf(topLeft.y, bottomRight.y),
                maxOf(topLeft.x, bottomRight.x),
                maxOf(topLeft.y, bottomRight.y)
            )
        }
    } else {
        Modifier
    }

    val gestureModifier = if (canInteract) {
        // Every value the block captures is a key, so any change restarts it with fresh rects;
        // otherwise gestures would test against stale geometry.
        Modifier.pointerInput(
            selections,
            imageWidth,
            imageHeight,
            activeQid,
            centerX,
            centerY,
            localW,
            localH,
            rotationDegrees
        ) {
            val scale = CropGeometry.safeDivide(localW, imageWidth)
            val rects = selections.map { selection ->
                CropGeometry.selectionToRect(selection, imageWidth, imageHeight, scale)
            }
            // When activeQid matches nothing, the index is -1, so getOrNull leaves activeRect and
            // activeId null and every gesture is handled as a tap.
            val initialIndex = selections.indexOfFirst { it.qid == activeQid }
            val activeRect = rects.getOrNull(initialIndex)
            val activeId = selections.getOrNull(initialIndex)?.qid
            awaitEachGesture {
                // requireUnconsumed = false lets a down already consumed by the content still
                // start a gesture here.
                val down = awaitFirstDown(requireUnconsumed = false)
                val localPos = toLocalOffset(
                    centerX,
                    centerY,
                    rotationDegrees,
                    localW,
                    localH,
                    down.position
                )
                // Handles are tested only on the active rect; any other rect can be chosen only by
                // a tap.
                val zone = if (activeRect != null) {
                    CropGeometry.hitTestZone(
                        localPos.x,
                        localPos.y,
                        activeRect,
                        cornerHalf,
                        edgeHalf,
                        moveZoneMin
                    )
                } else {
                    null
                }
                if (zone == null || activeId == null || activeRect == null) {
                    // No handle under the finger: treat the gesture as a tap that may select another rect.
                    val up = waitForUpOrCancellation() ?: return@awaitEachGesture
                    // The lift position decides the tap, so a finger that moved before lifting
                    // selects by where it lifted. A cancelled gesture returns null above and does
                    // nothing.
                    val tapPos = toLocalOffset(
                        centerX,
                        centerY,
                        rotationDegrees,
                        localW,
                        localH,
                        up.position
                    )
                    // Taps outside the image area are ignored and leave the selection as it is.
                    if (tapPos.x >= 0f && tapPos.y >= 0f && tapPos.x <= localW && tapPos.y <= localH) {
                        val tappedIndex = CropGeometry.findRectAt(rects, tapPos.x, tapPos.y)
                        // A tap on empty image area yields null, which deselects the current
                        // selection if there is one.
                        val tappedQid = if (tappedIndex >= 0) selections[tappedIndex].qid else null
                        if (tappedQid != activeQid) {
                            onSelect(tappedQid)
                        }
                    }
                    return@awaitEachGesture
                }
                // Each step resizes the result of the previous one, so clamping by resizeRect
                // carries over through the whole drag.
                var rect: ViewRect = activeRect
                fun accumulate(delta: Offset) {
                    // Pointer deltas are in layer axes and are turned back into local axes. At 90
                    // degrees, a drag of (10,0) becomes (0,-10), moving the rect up in the image.
                    val unrotatedDelta = rotateOffsetByDegrees(delta, rotationDegrees)
                    // The local size bounds the rect, and minSide is the minimum for both width
                    // and height.
                    rect = CropGeometry.resizeRect(
                        rect,
                        zone,
                        unrotatedDelta.x,
                        unrotatedDelta.y,
                        localW,
                        localH,
                        minSide,
                        minSide
                    )
                    // The debug rect is kept only while the debug flag is on.
                    if (ScanToggleState.active) {
                        setDebugRectState(debugRect, rect)
                    }
                    onDraftChange(rect)
                }
                // Only the movement beyond touch slop is applied, not the slop itself. The result
                // is null if the finger lifts or the gesture is cancelled before slop is passed.
                val firstChange = awaitTouchSlopOrCancellation(down.id) { change, overSlop ->
                    accumulate(overSlop)
                    change.consume()
                }
                // A press on a handle without dragging leaves no draft behind.
                if (firstChange == null) {
                    setDebugRectState(debugRect, null)
                    onDraftChange(null)
                    return@awaitEachGesture
                }
                // drag returns true when the pointer lifts normally and false when the gesture is
                // cancelled.
                val dragged = drag(firstChange.id) { change ->
                    accumulate(change.positionChange())
                    change.consume()
                }
                if (dragged) {
                    // The final rect goes back to image pixels with the same scale used to build
                    // it, then is reported with the active id.
                    val updatedSelection = CropGeometry.rectToSelection(
                        rect,
                        activeId,
                        imageWidth,
                        imageHeight,
                        scale
                    )
                    onSelectionChange(activeId, updatedSelection)
                } else {
                    // A cancelled drag drops the draft and leaves the selection unchanged.
                    setDebugRectState(debugRect, null)
                    onDraftChange(null)
                }
            }
        }
    } else {
        Modifier
    }

    Box(
        modifier = modifier
            .then(exclusionModifier)
            .then(gestureModifier),
        contentAlignment = Alignment.TopStart
    ) {
        content()
        // The debug canvas comes after content, so it draws on top.
        if (hotspotDebugEnabled && canInteract) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val activeSelection = selections.firstOrNull { it.qid == activeQid }
                    ?: return@Canvas
                val viewScale = CropGeometry.safeDivide(localW, imageWidth)
                // Reading the state during drawing makes the canvas redraw as the drag updates it.
                val activeRect = getDebugRectState(debugRect)
                    ?: CropGeometry.selectionToRect(
                        activeSelection,
                        imageWidth,
                        imageHeight,
                        viewScale
                    )
                val halfW = localW / 2f
                val halfH = localH / 2f
                // Places the local origin at the image's top-left and rotates about the image
                // centre. This is the same mapping inverseRotateOffset applies, so debug zones
                // line up with hit testing.
                withTransform({
                    translate(centerX - halfW, centerY - halfH)
                    rotate(rotationDegrees.toFloat(), Offset(halfW, halfH))
                }) {
                    drawDraftHandles(
                        activeRect,
                        0f,
                        cornerHalf,
                        edgeHalf,
                        moveZoneMin
                    )
                }
            }
        }
    }
}

@Composable
fun SelectionOverlayCanvas(
    selections: List<QuestionSelection>,
    imageWidth: Int,
    imageHeight: Int,
    activeQid: Int?,
    draftRect: ViewRect?,
    modifier: Modifier = Modifier
) {
    // With no selections, nothing is drawn, not even the dimming.
    if (selections.isEmpty()) return
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Offscreen compositing makes BlendMode.Clear remove pixels only from this canvas's own
        // layer, so the content beneath shows through the hole.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
        ) {
            // The scale uses the canvas width, so the canvas must be as wide as the image-local
            // area for its rects to match the gesture layer's.
            val viewScale = CropGeometry.safeDivide(size.width, imageWidth)
            // An index of -1 means no rect is cut out and draftRect is ignored.
            val activeIndex = selections.indexOfFirst { it.qid == activeQid }
            val rects = selections.mapIndexed { i, s ->
                val useDraft = i == activeIndex && draftRect != null
                if (useDraft) draftRect!! else CropGeometry.selectionToRect(
                    s, imageWidth, imageHeight, viewScale
                )
            }
            val cornerRadius = CornerRadius(getHandleCornerRadius().toPx())

            drawRect(color = Color.Black.copy(alpha = 0.2f))

            // The active rect is punched out of the dimmed layer.
            rects.forEachIndexed { i, r ->
                val sel = i == activeIndex
                // Src replaces the 0.2 dim inside inactive rects with 0.1 alpha instead of
                // stacking on it, so they look lighter. Clear makes the active rect fully
                // transparent.
                drawRoundRect(
                    color = if (sel) Color.Transparent else Color.Black.copy(alpha = 0.1f),
                    topLeft = Offset(r.left, r.top),
                    size = Size(r.width, r.height),
                    cornerRadius = cornerRadius,
                    blendMode = if (sel) BlendMode.Clear else BlendMode.Src
                )
            }

            // Frames are drawn after the cutouts so Clear does not erase them.
            rects.forEachIndexed { i, r ->
                drawSelectionFrame(r, cornerRadius, i == activeIndex)
            }
        }
    }
}

/**
 * Read during composition; it is the same flag the drag code checks before filling the debug rect.
 */
private val hotspotDebugEnabled: Boolean
    @Composable
    get() = ScanToggleState.active

/**
 * Writing this state triggers a redraw of any debug canvas reading it.
 */
private fun setDebugRectState(state: MutableState<ViewRect?>, rect: ViewRect?) {
    state.value = rect
}

private fun getDebugRectState(state: MutableState<ViewRect?>): ViewRect? = state.value

private fun getHandleCornerRadius(): Dp = handleCornerRadius

// Converts a point in layer coordinates into the unrotated image-local space.
private fun mapPointToLocal(
    imageCenterX: Float,
    imageCenterY: Float,
    rotationDegrees: Int,
    imageLocalWidth: Float,
    imageLocalHeight: Float,
    pointInScreen: Offset
): Offset {
    // Example: at 90 degrees with centre (150,150) and local size 200x100, point (200,50) gives
    // delta (50,-100). That rotates to (-100,-50) and shifts to local (0,0).
    val dx = pointInScreen.x - imageCenterX
    val dy = pointInScreen.y - imageCenterY
    val unrotatedDelta = rotateOffset(Offset(dx, dy), rotationDegrees)
    return Offset(
        unrotatedDelta.x + imageLocalWidth / 2f,
        unrotatedDelta.y + imageLocalHeight / 2f
    )
}

// Undoes a rotation by a multiple of 90 degrees; other angles leave the offset unchanged.
private fun rotateOffset(delta: Offset, rotationDegrees: Int): Offset {
    // Brings any angle into 0..359 so negative values work; -90 becomes 270 and 450 becomes 90.
    val normalized = ((rotationDegrees % 360) + 360) % 360
    return when (normalized) {
        // Each case is the inverse of the matching case in inverseRotateOffset. At 90 degrees,
        // (-dy,dx) there maps back to (dx,dy) here.
        90 -> Offset(delta.y, -delta.x)
        180 -> Offset(-delta.x, -delta.y)
        270 -> Offset(-delta.y, delta.x)
        else -> delta
    }
}

/**
 * Used for drag deltas: a delta is a difference of two points, so the centring in mapPointToLocal
 * cancels and only the rotation applies.
 */
private fun rotateOffsetByDegrees(delta: Offset, rotationDegrees: Int): Offset =
    rotateOffset(delta, rotationDegrees)

private fun toLocalOffset(
    imageCenterX: Float,
    imageCenterY: Float,
    rotationDegrees: Int,
    imageLocalWidth: Float,
    imageLocalHeight: Float,
    pointInScreen: Offset
): Offset = mapPointToLocal(
    imageCenterX = imageCenterX,
    imageCenterY = imageCenterY,
    rotationDegrees = rotationDegrees,
    imageLocalWidth = imageLocalWidth,
    imageLocalHeight = imageLocalHeight,
    pointInScreen = pointInScreen
)

/**
 * Parameter order differs from toLocalOffset: local coordinates come first and rotation comes
 * last.
 */
private fun toImageOffset(
    localX: Float,
    localY: Float,
    imageCenterX: Float,
    imageCenterY: Float,
    imageLocalWidth: Float,
    imageLocalHeight: Float,
    rotationDegrees: Int
): Offset = inverseRotateOffset(
    localX = localX,
    localY = localY,
    centerX = imageCenterX,
    centerY = imageCenterY,
    width = imageLocalWidth,
    height = imageLocalHeight,
    rotationDegrees = rotationDegrees
)

// Converts an image-local point back into layer coordinates.
private fun inverseRotateOffset(
    localX: Float,
    localY: Float,
    centerX: Float,
    centerY: Float,
    width: Float,
    height: Float,
    rotationDegrees: Int
): Offset {
    val dx = localX - width / 2f
    val dy = localY - height / 2f
    // Rotates by the same multiple of 90 degrees as a clockwise drawing rotation, using the same
    // normalisation as rotateOffset.
    val rotatedOffset = when (((rotationDegrees % 360) + 360) % 360) {
        90 -> Offset(-dy, dx)
        180 -> Offset(-dx, -dy)
        270 -> Offset(dy, -dx)
        else -> Offset(dx, dy)
    }
    return Offset(centerX + rotatedOffset.x, centerY + rotatedOffset.y)
}

private fun DrawScope.drawSelectionFrame(
    rect: ViewRect,
    cornerRadius: CornerRadius,
    isActive: Boolean
) {
    drawSelectionBox(rect, cornerRadius, isActive)
}

private fun DrawScope.drawDraftHandles(
    rect: ViewRect,
    inflate: Float,
    cornerHalf: Float,
    edgeHalf: Float,
    moveZoneMin: Float
) {
    drawCornerHandles(rect, inflate, cornerHalf, edgeHalf, moveZoneMin)
}

private fun DrawScope.drawSelectionBox(
    rect: ViewRect,
    cornerRadius: CornerRadius,
    selected: Boolean
) {
    val topLeft = Offset(rect.left, rect.top)
    val size = Size(rect.width, rect.height)
    // The active rect gets a 1dp outline and the others 0.5dp.
    val stroke = (
        if (selected) strokeWidthNormal else strokeWidthThin
    ).toPx()
    drawRoundRect(
        color = Color.White,
        topLeft = topLeft,
        size = size,
        cornerRadius = cornerRadius,
        style = Stroke(width = stroke)
    )
    // Only the active rect gets corner brackets.
    if (selected) {
        drawCornerArcs(topLeft, size, cornerRadius)
    }
}

private fun DrawScope.drawCornerArcs(
    topLeft: Offset,
    size: Size,
    cornerRadius: CornerRadius
) {
    // Arm length is capped at half the shorter side so brackets from opposite corners never cross.
    // For example, a 30 px high rect caps it at 15 px.
    val arcLength = arcRadiusDp.toPx().coerceAtMost(minOf(size.width, size.height) / 2f)
    val stroke = arcStrokeWidth.toPx()
    // Keeping the bend radius no larger than the arm keeps the curve inside the bracket.
    val innerRadius = cornerRadius.x.coerceAtMost(arcLength)
    val left = topLeft.x
    val top = topLeft.y
    val right = left + size.width
    val bottom = top + size.height
    // The sign pairs point each bracket's arms inward along the two edges that meet at its corner.
    drawCornerArc(Offset(left, top), 1f, 1f, innerRadius, arcLength, stroke)
    drawCornerArc(Offset(right, top), -1f, 1f, innerRadius, arcLength, stroke)
    drawCornerArc(Offset(left, bottom), 1f, -1f, innerRadius, arcLength, stroke)
    drawCornerArc(Offset(right, bottom), -1f, -1f, innerRadius, arcLength, stroke)
}

// Draws an L-shaped bracket with a rounded bend; dx/dy give the direction the arms point in.
private fun DrawScope.drawCornerArc(
    corner: Offset,
    dx: Float,
    dy: Float,
    radius: Float,
    length: Float,
    stroke: Float
) {
    // The caller keeps radius at or below length, so lineEnd equals length and each arm's straight
    // part is length minus radius. For example, length 15 and radius 12 give 3 px straight on each
    // arm.
    val lineStart = (length - radius).coerceAtLeast(0f)
    val lineEnd = radius + lineStart
    val path = Path().apply {
        moveTo(corner.x + dx * lineEnd, corner.y)
        lineTo(corner.x + dx * radius, corner.y)
        // With the control point on the corner itself, the curve rounds the bend between the two
        // arms.
        quadraticBezierTo(corner.x, corner.y, corner.x, corner.y + dy * radius)
        lineTo(corner.x, corner.y + dy * lineEnd)
    }
    drawPath(
        path = path,
        color = Color.White,
        style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
    )
}

// Debug view of the hit-test zones: move area, edge strips and corner squares.
private fun DrawScope.drawCornerHandles(
    rect: ViewRect,
    inflatePx: Float,
    cornerHalf: Float,
    edgeHalf: Float,
    moveZoneMin: Float
) {
    val left = rect.left + inflatePx
    val top = rect.top + inflatePx
    val right = rect.right + inflatePx
    val bottom = rect.bottom + inflatePx
    // Inward half-sizes are capped so the fill between opposite edge strips stays at least
    // moveZoneMin. For example, width 40 with moveZoneMin 32 caps them at 4.
    val safeWidth = (rect.width - moveZoneMin) / 2f
    val safeHeight = (rect.height - moveZoneMin) / 2f
    val maxSafeWidth = safeWidth.coerceAtLeast(0f)
    val maxSafeHeight = safeHeight.coerceAtLeast(0f)
    val cornerHalfX = cornerHalf.coerceAtMost(maxSafeWidth)
    val cornerHalfY = cornerHalf.coerceAtMost(maxSafeHeight)
    val edgeHalfX = edgeHalf.coerceAtMost(maxSafeWidth)
    val edgeHalfY = edgeHalf.coerceAtMost(maxSafeHeight)
    // Whatever is cut from the inward half is added outside the rect, so each zone keeps its full
    // width. With cornerHalf 16 capped to 4, the corner square spans 28 px outside and 4 px
    // inside.
    val cornerExtraX = cornerHalf * 2f - cornerHalfX
    val cornerExtraY = cornerHalf * 2f - cornerHalfY
    val edgeExtraX = edgeHalf * 2f - edgeHalfX
    val edgeExtraY = edgeHalf * 2f - edgeHalfY

    // The fill, edge strips and side strips are drawn first and the corner squares last, so the
    // translucent corners blend over the strips where they overlap.
    drawFilledRect(left + edgeHalfX, top + edgeHalfY, right - edgeHalfX, bottom - edgeHalfY, fillColor)
    drawFilledRect(left + cornerHalfX, top - edgeExtraY, right - cornerHalfX, top + edgeHalfY, edgeColor)
    drawFilledRect(left + cornerHalfX, bottom - edgeHalfY, right - cornerHalfX, bottom + edgeExtraY, edgeColor)
    drawFilledRect(left - edgeExtraX, top + cornerHalfY, left + edgeHalfX, bottom - cornerHalfY, midColor)
    drawFilledRect(right - edgeHalfX, top + cornerHalfY, right + edgeExtraX, bottom - cornerHalfY, midColor)
    drawFilledRect(left - cornerExtraX, top - cornerExtraY, left + cornerHalfX, top + cornerHalfY, cornerColor)
    drawFilledRect(right - cornerHalfX, top - cornerExtraY, right + cornerExtraX, top + cornerHalfY, cornerColor)
    drawFilledRect(left - cornerExtraX, bottom - cornerHalfY, left + cornerHalfX, bottom + cornerExtraY, cornerColor)
    drawFilledRect(right - cornerHalfX, bottom - cornerHalfY, right + cornerExtraX, bottom + cornerExtraY, cornerColor)
}

private fun DrawScope.drawFilledRect(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    color: Color
) {
    // Zero or negative sizes are skipped rather than drawn.
    if (right <= left || bottom <= top) return
    drawRect(color, Offset(left, top), Size(right - left, bottom - top))
}
