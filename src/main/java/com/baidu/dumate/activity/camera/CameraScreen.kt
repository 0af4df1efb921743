/*
 * Builds the camera flow's Compose UI, choosing one of three layouts from the given CaptureState:
 * the crop page for CropState, the review layout for ReviewState, and the live preview for every
 * other state. Nearly all state is hoisted: the screen reads the values passed in and reports each
 * user action through a callback. The only local state is the draft rectangle ReviewImage keeps
 * while a box is being drawn. In capture, the top row holds the flash and torch toggles, the
 * preview fills the middle and CaptureBar switches modes and zoom. In review, ReviewImage fits and
 * turns the bitmap under the question boxes, and ReviewBar offers retake, rotate, delete, confirm
 * or cancel.
 */
package com.baidu.dumate.activity.camera

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.baidu.dumate.activity.camera.crop.CropRect
import com.baidu.dumate.activity.camera.crop.CropScreen
import com.baidu.dumate.request.PhotoCarouselConfig

/** The round shutter-row slot height, shared by the camera and crop pages. */
val guideIconSize: Dp = 72.dp

/** The image area's width: the full width, narrowed so a 3:4 area still leaves room for the bars. */
fun cameraImageAreaWidth(maxWidth: Dp, maxHeight: Dp): Dp =
    minOf(maxWidth, (maxHeight - 240.dp) * 3f / 4f).coerceAtLeast(0.dp)

/** Top and bottom bar heights around an image area [maxCropHeight] tall; the bottom bar gets 2/3. */
fun cameraBarHeights(containerHeight: Dp, maxCropHeight: Dp): Pair<Dp, Dp> {
    // Clamped at zero so neither bar gets a negative height when the image area is as tall as the
    // container or taller. Example: a container of 800dp and an area of 560dp give rest 240dp, a
    // top bar of 80dp and a bottom bar of 160dp.
    val rest = (containerHeight - maxCropHeight).coerceAtLeast(0.dp)
    // The bottom height is the remainder, not 2 * rest / 3, so the two heights always add up to
    // exactly rest.
    return Pair(rest / 3f, rest - rest / 3f)
}

/**
 * Both CaptureBar and ReviewBar take their bottom padding from here, so the shutter row and the
 * review row sit at the same height.
 */
@Composable
fun bottomBarMargin(): Dp = 24.dp

/**
 * The padding goes inside the clickable box, so it widens the touch area around the 24dp image.
 * The description is set on both the box and the image.
 */
@Composable
fun iconButton(iconRes: Int, desc: String, padding: Dp, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clickable(onClick = onClick)
            .semantics { contentDescription = desc }
            .padding(padding),
    ) {
        Image(painter = painterResource(id = iconRes), contentDescription = desc, modifier = Modifier.size(24.dp))
    }
}

/**
 * A fixed 48dp target with a white icon. When disabled, clickable ignores taps and the box is
 * drawn at 40% opacity.
 */
@Composable
private fun vectorButton(icon: ImageVector, desc: String, onClick: () -> Unit, enabled: Boolean = true) {
    Box(
        modifier = Modifier
            .size(48.dp)
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.4f),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = desc, tint = Color.White)
    }
}

/**
 * clip comes before background and clickable, so the fill and the press ripple follow the 64dp
 * circle. The fill turns grey when disabled.
 */
@Composable
fun ConfirmButton(onClick: () -> Unit, enabled: Boolean = true) {
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(CircleShape)
            .background(if (enabled) Color.White else Color.Gray)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { contentDescription = "确定" },
        contentAlignment = Alignment.Center,
    ) {
        // The description is null here because the enclosing box already carries the label through
        // semantics.
        Icon(Icons.Filled.Check, contentDescription = null, tint = Color.Black)
    }
}

/** The empty top bar slot: status bar plus the 56dp header row. */
@Composable
fun CameraHeader() {
    // Same height as the top row of CameraScreen (status bar plus 56dp), so pages that use this
    // header line up with the camera page.
    Spacer(modifier = Modifier.fillMaxWidth().statusBarsPadding().height(56.dp))
}

@Composable
private fun TextTab(text: String, selected: Boolean, onClick: () -> Unit) {
    // Used both as a tab and as a plain text button. Callers that pass selected = true draw it
    // full white, and unselected tabs are drawn at half opacity.
    Text(
        text = text,
        color = if (selected) Color.White else Color.White.copy(alpha = 0.5f),
        fontSize = 15.sp,
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

/**
 * The camera page: the live preview with its shutter, mode and sub-mode switches; the review of a
 * taken or picked image (with the question boxes while solving); and the crop page for large
 * picked images.
 */
@Composable
fun CameraScreen(
    state: CaptureState,
    controller: LifecycleCameraController,
    flashMode: Int,
    zoomRatio: Float,
    previewBitmap: Bitmap?,
    cameraMode: CameraMode,
    solveSubMode: SolveSubMode,
    torchOn: Boolean,
    deviceOrientation: DeviceOrientation,
    isGuideDialogVisible: Boolean,
    onTakePhoto: () -> Unit,
    onClose: () -> Unit,
    onPickImage: () -> Unit,
    onToggleFlash: () -> Unit,
    onToggleCamera: () -> Unit,
    onToggleTorch: () -> Unit,
    onZoomChanged: (Float) -> Unit,
    onCameraModeChanged: (CameraMode) -> Unit,
    onSolveSubModeChanged: (SolveSubMode) -> Unit,
    onRetake: () -> Unit,
    onConfirm: () -> Unit,
    onRotate: () -> Unit,
    onBoxSelected: (Int?) -> Unit,
    onBoxChanged: (Int, QuestionSelection) -> Unit,
    onRemoveBox: () -> Unit,
    onSwitchSubMode: (SolveSubMode) -> Unit,
    onCancelUpload: () -> Unit,
    onCropConfirm: (CropRect) -> Unit,
    onCropCancel: () -> Unit,
    onViewportScaleChanged: (Float) -> Unit,
    onShowGuide: () -> Unit,
    onGuideAnchorChanged: (Rect?) -> Unit,
    onGuideDismissed: () -> Unit,
    carouselConfig: PhotoCarouselConfig,
) {
    // The crop page replaces the whole screen, so none of the bars or the preview below is
    // composed for CropState.
    if (state is CaptureState.CropState) {
        CropScreen(
            previewBitmap = state.previewBitmap,
            uprightWidth = state.uprightWidth,
            uprightHeight = state.uprightHeight,
            onClose = onCropCancel,
            onConfirm = onCropConfirm,
        )
        return
    }
    // review is non-null exactly when the state is ReviewState. Every branch below keys on it, so
    // CapturingInProgress, CaptureStart and the other states all get the capture layout.
    val review = state as? CaptureState.ReviewState
    // The middle area takes weight(1f), so it gets whatever height is left after the fixed top row
    // and the bottom bar are measured.
    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            vectorButton(Icons.Filled.Close, "关闭", onClose)
            Spacer(modifier = Modifier.weight(1f))
            // Flash and torch appear only while capturing. Any flash mode other than ON or OFF is
            // labelled as auto.
            if (review == null) {
                val flashText = when (flashMode) {
                    ImageCapture.FLASH_MODE_ON -> "闪光灯 开"
                    ImageCapture.FLASH_MODE_OFF -> "闪光灯 关"
                    else -> "闪光灯 自动"
                }
                TextTab(flashText, selected = true, onClick = onToggleFlash)
                TextTab(if (torchOn) "补光 开" else "补光 关", selected = torchOn, onClick = onToggleTorch)
            }
        }
        // BoxWithConstraints supplies the scope for align and for the scanning overlay, which
        // receives this scope.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
            if (review == null) {
                // The controller is bound when the factory creates the PreviewView. The factory is
                // not rerun on recomposition.
                AndroidView(
                    factory = { context -> PreviewView(context).apply { this.controller = controller } },
                    modifier = Modifier.fillMaxSize(),
                )
                // Dims the preview while a capture is in flight.
                if (state is CaptureState.CapturingInProgress) {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)))
                }
                // Only the first entry of texts is shown, and only in solve mode when hasTexts()
                // is true.
                if (cameraMode == CameraMode.SOLVE && carouselConfig.hasTexts()) {
                    Text(
                        text = carouselConfig.texts.first(),
                        color = Color.White,
                        fontSize = 14.sp,
                        modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp),
                    )
                }
            } else if (previewBitmap != null && !previewBitmap.isRecycled) {
                ReviewImage(review, previewBitmap, onBoxSelected, onBoxChanged, onViewportScaleChanged)
                // The scanning overlay covers solve reviews while segmentation loads, and any
                // review while an upload runs.
                if ((review.cameraMode == CameraMode.SOLVE && review.segment is ScanState.LoadingState) || review.uploading) {
                    ScanningOverlayComposables.scanningOverlay(this)
                }
            }
        }
        if (review == null) {
            // The shutter is enabled only in CaptureStart and while the guide dialog is hidden.
            // The mode, zoom and flip controls stay active regardless.
            CaptureBar(
                cameraMode = cameraMode,
                solveSubMode = solveSubMode,
                enabled = state is CaptureState.CaptureStart && !isGuideDialogVisible,
                zoomRatio = zoomRatio,
                onTakePhoto = onTakePhoto,
                onPickImage = onPickImage,
                onToggleCamera = onToggleCamera,
                onZoomChanged = onZoomChanged,
                onCameraModeChanged = onCameraModeChanged,
                onSolveSubModeChanged = onSolveSubModeChanged,
                onShowGuide = onShowGuide,
                onGuideAnchorChanged = onGuideAnchorChanged,
            )
        } else {
            ReviewBar(review, onRetake, onConfirm, onRotate, onRemoveBox, onSwitchSubMode, onCancelUpload)
        }
    }
}

@Composable
private fun CaptureBar(
    cameraMode: CameraMode,
    solveSubMode: SolveSubMode,
    enabled: Boolean,
    zoomRatio: Float,
    onTakePhoto: () -> Unit,
    onPickImage: () -> Unit,
    onToggleCamera: () -> Unit,
    onZoomChanged: (Float) -> Unit,
    onCameraModeChanged: (CameraMode) -> Unit,
    onSolveSubModeChanged: (SolveSubMode) -> Unit,
    onShowGuide: () -> Unit,
    onGuideAnchorChanged: (Rect?) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = bottomBarMargin()), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(horizontalArrangement = Arrangement.Center) {
            TextTab("拍照", cameraMode == CameraMode.PHOTO) { onCameraModeChanged(CameraMode.PHOTO) }
            TextTab("解题", cameraMode == CameraMode.SOLVE) { onCameraModeChanged(CameraMode.SOLVE) }
            // A two-step zoom toggle. Any ratio of 2 or more reads "2x" and a tap sets 1. A ratio
            // of 1.5 reads "1x" and a tap sets 2.
            TextTab(if (zoomRatio >= 2f) "2x" else "1x", selected = false) { onZoomChanged(if (zoomRatio >= 2f) 1f else 2f) }
        }
        if (cameraMode == CameraMode.SOLVE) {
            Row(horizontalArrangement = Arrangement.Center) {
                TextTab("单题", solveSubMode == SolveSubMode.SINGLE) { onSolveSubModeChanged(SolveSubMode.SINGLE) }
                TextTab("整页", solveSubMode == SolveSubMode.FULL_PAGE) { onSolveSubModeChanged(SolveSubMode.FULL_PAGE) }
                // Never highlighted; it only opens the guide through onShowGuide.
                TextTab("示例", selected = false, onClick = onShowGuide)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(guideIconSize),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextTab("相册", selected = true, onClick = onPickImage)
            // The shutter is a ring: a border with no fill, clipped to a circle.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .onGloballyPositioned { onGuideAnchorChanged(it.boundsInWindow()) }
                    .clip(CircleShape)
                    .border(4.dp, Color.White, CircleShape)
                    .clickable(enabled = enabled, onClick = onTakePhoto)
                    .semantics { contentDescription = "拍照" },
            )
            TextTab("翻转", selected = true, onClick = onToggleCamera)
        }
    }
}

@Composable
private fun ReviewBar(
    review: CaptureState.ReviewState,
    onRetake: () -> Unit,
    onConfirm: () -> Unit,
    onRotate: () -> Unit,
    onRemoveBox: () -> Unit,
    onSwitchSubMode: (SolveSubMode) -> Unit,
    onCancelUpload: () -> Unit,
) {
    // segment is non-null only after segmentation succeeded. The sub-mode switch and the delete
    // button depend on it.
    val segment = review.segment as? ScanState.SuccessState
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = bottomBarMargin()), horizontalAlignment = Alignment.CenterHorizontally) {
        // The sub-mode switch needs a successful segment and a switchable review, and it is hidden
        // during upload.
        if (segment != null && review.subModeSwitchable && !review.uploading) {
            Row(horizontalArrangement = Arrangement.Center) {
                TextTab("单题", review.solveSubMode == SolveSubMode.SINGLE) { onSwitchSubMode(SolveSubMode.SINGLE) }
                TextTab("整页", review.solveSubMode == SolveSubMode.FULL_PAGE) { onSwitchSubMode(SolveSubMode.FULL_PAGE) }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(guideIconSize),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While uploading, a single cancel replaces all other actions.
            if (review.uploading) {
                TextTab("取消", selected = true, onClick = onCancelUpload)
            } else {
                vectorButton(Icons.Filled.Refresh, "重拍", onRetake)
                // Rotate is offered only in photo mode. It reuses the Refresh icon and differs
                // from retake only by its description.
                if (review.cameraMode == CameraMode.PHOTO) vectorButton(Icons.Filled.Refresh, "旋转", onRotate)
                if (segment != null && review.solveSubMode == SolveSubMode.FULL_PAGE) {
                    // Delete appears only in full-page mode, and it is disabled when one box is
                    // left, so at least one box remains.
                    vectorButton(Icons.Filled.Delete, "删除", onRemoveBox, enabled = segment.selections.size > 1)
                }
                // In photo mode confirm is always enabled. In solve mode it is disabled only while
                // segmentation is loading, so it is also enabled on any other ScanState.
                ConfirmButton(
                    onClick = onConfirm,
                    enabled = review.cameraMode == CameraMode.PHOTO || review.segment !is ScanState.LoadingState,
                )
            }
        }
    }
}

/** The reviewed image fitted in the area and turned by its rotation, with the question boxes. */
@Composable
private fun ReviewImage(
    review: CaptureState.ReviewState,
    bitmap: Bitmap,
    onBoxSelected: (Int?) -> Unit,
    onBoxChanged: (Int, QuestionSelection) -> Unit,
    onViewportScaleChanged: (Float) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Rotations of 90 and 270 swap the on-screen width and height. 180 keeps them.
        val turned = review.rotationDegrees % 180 != 0
        val shownW = if (turned) bitmap.height else bitmap.width
        val shownH = if (turned) bitmap.width else bitmap.height
        // dp per image pixel so the turned image fits the area.
        val fit = minOf(maxWidth.value / shownW, maxHeight.value / shownH)
        // The box is sized in unturned image proportions and then turned, so the fit uses the
        // swapped sizes. Example: a 3000x4000 bitmap at 90 degrees in a 360x600dp area shows
        // 4000x3000. fit = min(0.09, 0.2) = 0.09, so the box is 270x360dp and, once turned,
        // appears 360x270.
        val localW = bitmap.width * fit
        val localH = bitmap.height * fit
        val density = LocalDensity.current.density
        // Converts dp per image pixel to screen pixels per image pixel. It reports again whenever
        // fit or density changes.
        LaunchedEffect(fit, density) { onViewportScaleChanged(fit * density) }
        // The rectangle being drawn, set through onDraftChange and drawn by the overlay. It is
        // remembered so it survives recomposition.
        val draft = remember { mutableStateOf<ViewRect?>(null) }
        val segment = review.segment as? ScanState.SuccessState
        // The image is a lambda so the same content can be shown directly or as the child of the
        // gesture layer.
        val image: @Composable () -> Unit = {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Box(
                    modifier = Modifier
                        .size(localW.dp, localH.dp)
                        .graphicsLayer { rotationZ = review.rotationDegrees.toFloat() },
                ) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier.fillMaxSize(),
                    )
                    if (segment != null) {
                        SelectionOverlayCanvas(
                            selections = segment.selections,
                            imageWidth = segment.imageWidth,
                            imageHeight = segment.imageHeight,
                            activeQid = segment.activeQid,
                            draftRect = draft.value,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
        // Boxes can't be edited before segmentation succeeds or while an upload runs.
        if (segment == null || review.uploading) {
            image()
        } else {
            // The image is centred by the outer box, so its centre is the centre of the area. The
            // layer gets the unturned size plus the rotation to map touches back.
            SelectionGestureLayer(
                selections = segment.selections,
                imageWidth = segment.imageWidth,
                imageHeight = segment.imageHeight,
                activeQid = segment.activeQid,
                imageCenterX = maxWidth.value / 2f,
                imageCenterY = maxHeight.value / 2f,
                imageLocalWidth = localW,
                imageLocalHeight = localH,
                rotationDegrees = review.rotationDegrees,
                onSelect = onBoxSelected,
                onSelectionChange = { qid, box -> if (qid != null) onBoxChanged(qid, box) },
                onDraftChange = { draft.value = it },
                modifier = Modifier.fillMaxSize(),
                content = image,
            )
        }
    }
}

/** The torch switch of the landscape solve view, turned to read upright in [deviceOrientation]. */
@Composable
fun OrientationControl(
    torchEnabled: Boolean,
    deviceOrientation: DeviceOrientation,
    onTorchToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Turns the label opposite to each landscape side so it reads upright. Portrait leaves it
    // unturned.
    val degrees = when (deviceOrientation) {
        DeviceOrientation.LANDSCAPE_LEFT -> 90f
        DeviceOrientation.LANDSCAPE_RIGHT -> -90f
        DeviceOrientation.PORTRAIT -> 0f
    }
    Box(modifier = modifier.graphicsLayer { rotationZ = degrees }) {
        TextTab(if (torchEnabled) "补光 开" else "补光 关", selected = torchEnabled, onClick = onTorchToggle)
    }
}
