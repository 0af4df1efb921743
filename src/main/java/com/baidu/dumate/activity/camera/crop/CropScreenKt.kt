/*
 * Shows a crop screen where the user pinch-zooms and drags an image behind a fixed 3:4 crop box,
 * then reports the chosen region as a CropRect. The image position is kept as one scale and an x/y
 * translation of the upright image, measured from the crop box's top-left corner. A launched
 * effect first sets these to a centred fit, gestures and a double-tap animation then change them,
 * and the first canvas draws the preview bitmap from them. A second canvas paints the dim overlay,
 * border and corner marks over it, and a column lays out the top bar, a box-sized spacer and the
 * bottom bar with the confirm button, which passes the state to CropGeometry.
 */
package com.baidu.dumate.activity.camera.crop

import android.graphics.Bitmap
import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.baidu.dumate.R
import com.baidu.dumate.activity.camera.ConfirmButton
import com.baidu.dumate.activity.camera.bottomBarMargin
import com.baidu.dumate.activity.camera.cameraBarHeights
import com.baidu.dumate.activity.camera.cameraImageAreaWidth
import com.baidu.dumate.activity.camera.guideIconSize
import com.baidu.dumate.activity.camera.iconButton

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 裁切框外的半透明蒙层颜色。
 */
internal val dimColor = Color.Black.copy(alpha = 0.8f)

/**
 * 裁切框白色描边宽度。
 */
internal val borderWidth: Dp = 1.dp

/**
 * 四角角标的最大长度。
 */
internal val spacing: Dp = 10.dp

/**
 * 四角角标线宽。
 */
internal val cornerStrokeWidth: Dp = 2.dp

/**
 * 顶栏关闭按钮内距大小。
 */
private val buttonPadding: Dp = 16.dp

/**
 * 顶栏水平内距。
 */
private val topSpacing: Dp = 18.dp

/**
 * 裁切页：在固定的裁切框下缩放、拖动预览图，确认后回传裁切区域。
 */
@Composable
fun CropScreen(
    previewBitmap: Bitmap,
    uprightWidth: Int,
    uprightHeight: Int,
    onClose: () -> Unit,
    onConfirm: (CropRect) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // Despite its name, this is the full container width in pixels; it is used only to centre
        // the crop box horizontally.
        val boxWidthPx = with(density) { maxWidth.toPx() }
        // The crop box width comes from the shared camera layout helper in dp and is then
        // converted to pixels, so all geometry below is in pixels.
        val areaWidthDp = cameraImageAreaWidth(maxWidth, maxHeight)
        val boxWidth = with(density) { areaWidthDp.toPx() }
        // 裁切框宽高比 3:4
        val boxHeight = 4f * boxWidth / 3f
        // The bar heights are derived from the container height and the crop box height in dp; the
        // top bar height also fixes the crop box's top edge in pixels.
        val (topBarHeight, bottomBarHeight) = cameraBarHeights(
            containerHeight = maxHeight,
            maxCropHeight = with(density) { boxHeight.toDp() },
        )
        // 裁切框在容器内水平居中时的左边距
        val cropLeft = (boxWidthPx - boxWidth) / 2f
        // The crop box top equals the top bar height because the layout column below stacks the
        // top bar directly above the box-sized spacer.
        val topBarHeightPx = with(density) { topBarHeight.toPx() }

        // This scope launches the double-tap animations outside the pointer-input coroutine.
        val fitCoroutineScope = rememberCoroutineScope()
        // The scale stays 0 until the launched effect runs, and it resets whenever a new bitmap
        // arrives because it is remembered against previewBitmap.
        var sourceScaleX by remember(previewBitmap) { mutableFloatStateOf(0f) }
        var sourceTranslationX by remember(previewBitmap) { mutableFloatStateOf(0f) }
        var sourceTranslationY by remember(previewBitmap) { mutableFloatStateOf(0f) }
        // 初始缩放与位置计算完成后才绘制图片、允许确认
        val transformRef = remember(previewBitmap) { mutableStateOf(false) }
        // 正在运行的缩放动画
        val orientationHolder = remember { mutableListOf<Job>() }

        // The lower zoom bound is the same fit scale that the launched effect uses for the initial
        // placement, so the starting state is the most zoomed-out state allowed.
        val minSourceScale = CropGeometry.getFitScale(
            uprightWidth,
            uprightHeight,
            boxWidth,
            boxHeight,
        )
        // The upper zoom bound is whatever combineHarmonic returns for the box width and the fill
        // scale. Both bounds are recomputed on every recomposition, and the gesture and confirm
        // lambdas read them.
        val maxSourceScale = CropGeometry.combineHarmonic(
            boxWidth,
            CropGeometry.getFillScale(uprightWidth, uprightHeight, boxWidth, boxHeight),
        )

        // This effect reruns when the bitmap or box size changes. It first cancels any running
        // double-tap animation, so that a late animation frame cannot overwrite the fresh fit.
        LaunchedEffect(previewBitmap, boxWidth, boxHeight) {
            orientationHolder.forEach { it.cancel() }
            orientationHolder.clear()
            val fitScale = CropGeometry.getFitScale(uprightWidth, uprightHeight, boxWidth, boxHeight)
            sourceScaleX = fitScale
            // This centres the scaled image in the box. For example, with a box 900 wide, an
            // upright width of 1200 and a scale of 0.5, the image is 600 wide and the translation
            // is (900-600)/2 = 150.
            sourceTranslationX = (boxWidth - uprightWidth * fitScale) / 2f
            sourceTranslationY = (boxHeight - uprightHeight * fitScale) / 2f
            // Setting this last makes drawing, the transform gesture and the confirm button act
            // only on a complete initial state.
            transformRef.value = true
        }

        // 预览位图像素到摆正后图像坐标的换算系数
        val bitmapW = if (previewBitmap.width > 0) {
            // This ratio converts preview pixels to upright-image pixels; for example, an upright
            // width of 4000 over a preview width of 1000 gives 4. The width ratio alone is applied
            // to both axes when drawing.
            uprightWidth.toFloat() / previewBitmap.width
        } else {
            // A zero-width bitmap falls back to 1 to avoid dividing by zero.
            1f
        }

        // The conversion to ImageBitmap is remembered per bitmap, so it is not redone on every
        // frame.
        val bitmapImage = remember(previewBitmap) { previewBitmap.asImageBitmap() }

        // The pointerInput keys restart each detector when the bitmap or box geometry changes.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(
                    previewBitmap,
                    uprightWidth,
                    uprightHeight,
                    boxWidth,
                    boxHeight,
                ) {
                    // 双指缩放与拖动平移，缩放焦点换算到裁切框坐标
                    detectTransformGestures(
                        onGesture = { centroid, pan, zoom, _ ->
                            if (transformRef.value) {
                                // The zoom is clamped with the upper bound first and then the
                                // lower bound, so the lower bound wins if the two ever cross.
                                val targetScaleX = (sourceScaleX * zoom)
                                    .coerceAtMost(maxSourceScale)
                                    .coerceAtLeast(minSourceScale)
                                // This is the ratio actually applied after clamping, not the raw
                                // gesture zoom. It is used so the image point under the fingers
                                // stays in place.
                                val scaleRatio = if (sourceScaleX != 0f) targetScaleX / sourceScaleX else 1f
                                // The centroid is in canvas coordinates, while the translations
                                // are relative to the crop box, so the box's left and top offsets
                                // are subtracted.
                                val focusX = centroid.x - cropLeft
                                val focusY = centroid.y - topBarHeightPx
                                val imageWidth = uprightWidth * targetScaleX
                                val imageHeight = uprightHeight * targetScaleX
                                // The point at distance (focus - t) from the image edge is scaled
                                // by the ratio and kept under the focus, then the pan is added.
                                // For example, a focus of 100, a translation of 0 and a ratio of 2
                                // give -100. The result is clamped so that an image larger than
                                // the box always covers it, and a smaller one stays inside it; for
                                // example, a box 900 wide with an image 1200 wide allows a range
                                // from -300 to 0.
                                sourceTranslationX = (focusX - (focusX - sourceTranslationX) * scaleRatio + pan.x)
                                    .coerceIn(minOf(boxWidth - imageWidth, 0f), maxOf(boxWidth - imageWidth, 0f))
                                sourceTranslationY = (focusY - (focusY - sourceTranslationY) * scaleRatio + pan.y)
                                    .coerceIn(minOf(boxHeight - imageHeight, 0f), maxOf(boxHeight - imageHeight, 0f))
                                // The scale is updated last because the translation formulas above
                                // need the old scale through scaleRatio.
                                sourceScaleX = targetScaleX
                            }
                        },
                    )
                }
                .pointerInput(
                    previewBitmap,
                    uprightWidth,
                    uprightHeight,
                    boxWidth,
                    boxHeight,
                ) {
                    // 双击在适配与最大缩放之间切换，图片居中并以动画过渡
                    detectTapGestures(
                        onDoubleTap = {
                            val fromScale = sourceScaleX
                            val fromX = sourceTranslationX
                            val fromY = sourceTranslationY
                            val targetScale = if (fromScale > minSourceScale) minSourceScale else maxSourceScale
                            val targetX = (boxWidth - uprightWidth * targetScale) / 2f
                            val targetY = (boxHeight - uprightHeight * targetScale) / 2f
                            orientationHolder.forEach { it.cancel() }
                            orientationHolder.clear()
                            orientationHolder.add(
                                fitCoroutineScope.launch {
                                    // This animates a fraction from 0 to 1 and interpolates scale
                                    // and position linearly toward a centred target. These
                                    // animated values are not clamped per frame.
                                    animate(0f, 1f) { fraction, _ ->
                                        sourceScaleX = fromScale + (targetScale - fromScale) * fraction
                                        sourceTranslationX = fromX + (targetX - fromX) * fraction
                                        sourceTranslationY = fromY + (targetY - fromY) * fraction
                                    }
                                },
                            )
                        },
                    )
                },
            onDraw = {
                if (transformRef.value) {
                    // The preview bitmap is drawn at upright scale times the preview-to-upright
                    // ratio, so its on-screen size matches the upright image at the current scale.
                    // It is not clipped here; the overlay canvas drawn afterwards hides whatever
                    // falls outside the box.
                    val drawScale = sourceScaleX * bitmapW
                    drawImage(
                        image = bitmapImage,
                        dstOffset = IntOffset(
                            (cropLeft + sourceTranslationX).roundToInt(),
                            (topBarHeightPx + sourceTranslationY).roundToInt(),
                        ),
                        dstSize = IntSize(
                            (previewBitmap.width * drawScale).roundToInt(),
                            (previewBitmap.height * drawScale).roundToInt(),
                        ),
                    )
                }
            },
        )

        // 前景：裁切框外蒙层与裁切框
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cropTop = topBarHeightPx
            val cropBottom = topBarHeightPx + boxHeight
            val cropRight = cropLeft + boxWidth
            // The top and bottom bands span the full width, and the side bands cover only the box
            // height, so no area is darkened twice.
            drawRect(color = dimColor, size = Size(size.width, cropTop))
            drawRect(
                color = dimColor,
                topLeft = Offset(0f, cropBottom),
                size = Size(size.width, size.height - cropBottom),
            )
            drawRect(
                color = dimColor,
                topLeft = Offset(0f, cropTop),
                size = Size(cropLeft, boxHeight),
            )
            drawRect(
                color = dimColor,
                topLeft = Offset(cropRight, cropTop),
                size = Size(size.width - cropRight, boxHeight),
            )

            // The border and corner marks are drawn after the overlay so they sit on top of it.
            drawCropBox(
                left = cropLeft,
                top = cropTop,
                width = boxWidth,
                height = boxHeight,
                strokeWidth = borderWidth.toPx(),
                cornerLength = spacing.toPx(),
                cornerWidth = cornerStrokeWidth.toPx(),
            )
        }

        // This column mirrors the pixel geometry: the top bar height plus the spacer puts the
        // bottom bar directly under the crop box.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(topBarHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .padding(horizontal = topSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    iconButton(
                        iconRes = R.drawable.ic_dumate_camera_close,
                        desc = "关闭",
                        padding = buttonPadding,
                        onClick = onClose,
                    )
                }
            }

            // 为裁切框留出的区域
            Spacer(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(with(density) { boxWidth.toDp() })
                    .height(with(density) { boxHeight.toDp() }),
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomBarHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "请将题目放置于识别区内",
                            color = Color.White,
                            fontSize = 14.sp,
                            lineHeight = 22.sp,
                        )
                    }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(guideIconSize),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The scale is clamped again before mapping to the source rectangle, while
                        // the translation is passed as it stands. The button stays disabled until
                        // the initial fit has been applied.
                        ConfirmButton(
                            onClick = {
                                val scale = sourceScaleX
                                    .coerceAtLeast(minSourceScale)
                                    .coerceAtMost(maxSourceScale)
                                val res = CropGeometry.getSourceCropRect(
                                    uprightWidth,
                                    uprightHeight,
                                    boxWidth,
                                    boxHeight,
                                    scale,
                                    sourceTranslationX,
                                    sourceTranslationY,
                                )
                                onConfirm(res)
                            },
                            enabled = transformRef.value,
                        )
                    }

                    // This adds the shared bottom margin below the confirm button row.
                    Spacer(modifier = Modifier.height(bottomBarMargin()))
                }
            }
        }
    }
}

/**
 * 绘制裁切框白色描边与四角角标；角标长度不超过框短边的一半。
 */
internal fun DrawScope.drawCropBox(
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    strokeWidth: Float,
    cornerLength: Float,
    cornerWidth: Float,
) {
    // Nothing is drawn for an empty or inverted box.
    if (width <= 0f || height <= 0f) return

    // A stroke is centred on its path, so insetting by half its width keeps the whole border
    // inside the box. For example, a 3px stroke is drawn from left+1.5 at width w-3.
    val pad = strokeWidth / 2f
    drawRect(
        color = Color.White,
        topLeft = Offset(left + pad, top + pad),
        size = Size(width - strokeWidth, height - strokeWidth),
        style = Stroke(width = strokeWidth),
    )

    // 角标线中心相对裁切框外沿的内缩
    val inset = strokeWidth + cornerWidth / 2f
    // The corner length is capped so that two arms never meet across the short side. For example,
    // with a 30px corner length, a 40x60 box, a 3px stroke and a 6px corner width, the inset is 6
    // and the cap is 40/2-6 = 14, so the length is 14.
    val length = cornerLength.coerceAtMost(min(width, height) / 2f - inset).coerceAtLeast(0f)
    if (length <= 0f) return
    // The corner lines are centred one border width plus half a corner width inside the box, so
    // they sit just inside the border.
    val cornerLeft = left + inset
    val cornerRight = left + width - inset
    val cornerBottom = top + height - inset
    val cornerStroke = Stroke(
        width = cornerWidth,
        cap = StrokeCap.Round,
        join = StrokeJoin.Round,
    )
    val cornerTop = top + inset
    // The signs point each arm inward from its corner; for example, the top-right corner uses
    // dx=-1 so its horizontal arm runs left.
    drawCornerLine(cornerStroke, length, cornerLeft, cornerTop, 1f, 1f)
    drawCornerLine(cornerStroke, length, cornerRight, cornerTop, -1f, 1f)
    drawCornerLine(cornerStroke, length, cornerLeft, cornerBottom, 1f, -1f)
    drawCornerLine(cornerStroke, length, cornerRight, cornerBottom, -1f, -1f)
}

/**
 * 以 ([x1], [y1]) 为拐点画一个 L 形角标，[dx]、[dy] 决定两条边的方向。
 */
private fun DrawScope.drawCornerLine(
    style: Stroke,
    length: Float,
    x1: Float,
    y1: Float,
    dx: Float,
    dy: Float,
) {
    // The path runs from the end of the horizontal arm to the corner and then along the vertical
    // arm, so a single stroke with round joins forms the L shape.
    val path = Path().apply {
        moveTo(x1 + dx * length, y1)
        lineTo(x1, y1)
        lineTo(x1, y1 + dy * length)
    }
    drawPath(path, Color.White, style = style)
}
