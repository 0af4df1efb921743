/*
 * Shows one image as a full-screen page: Glide decodes the item's URL into a bitmap held in
 * Compose state, and a Canvas draws it with pinch, pan and double-tap zoom. Load state moves from
 * Loading to Success or Error, each step reported through ViewerTraceReporter, and the error
 * state's retry callback restarts the load. The scale and the two offsets are per-item state.
 * Gestures, settling and resets compute them through ImageLayoutMath. Animations run as coroutine
 * jobs collected in inertiaJobs, which every new gesture, double tap or reset cancels first.
 * Single-finger drags at fitted size are not consumed here; they are passed to the nested-scroll
 * parent through the dispatcher.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * All image and transform state is remembered with item as key, so giving the page a different
 * item starts over from a null bitmap, Loading and no transform.
 */
@Composable
internal fun ImageViewerPage(
    item: ImageViewerItem,
    isActive: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The Glide request manager is remembered per context so Glide.with is not called again on
    // every recomposition.
    val requestManager = remember(context) { Glide.with(context) }
    var bitmap by remember(item) { mutableStateOf<Bitmap?>(null) }
    var retryKey by remember(item) { mutableIntStateOf(0) }
    var loadState by remember(item) { mutableStateOf(ImageViewerLoadState.Loading) }
    var loadStartMs by remember(item) { mutableLongStateOf(0L) }
    // One target instance per item is used both for into and for clear, so disposal cancels
    // exactly the request this page started; its callbacks write straight into the Compose state
    // above.
    val glideTarget = remember(item) {
        object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // loadStartMs is set just before the request in the LaunchedEffect below, so this
                // is the time from request to delivered bitmap, measured on the monotonic
                // elapsedRealtime clock.
                val totalDurationMs = SystemClock.elapsedRealtime() - loadStartMs
                bitmap = resource
                loadState = ImageViewerLoadState.Success
                ViewerTraceReporter.reportPerf(
                    "viewer_load_end",
                    mapOf("file" to item.filename),
                    mapOf(
                        "total_duration_ms" to totalDurationMs.toDouble(),
                        "width" to resource.width.toDouble(),
                        "height" to resource.height.toDouble()
                    )
                )
                ViewerTraceReporter.logStage(
                    stage = "viewer_load_end",
                    detail = "file=${item.filename} total_duration_ms=$totalDurationMs"
                )
            }

            /**
             * Once Glide clears the target its bitmap must no longer be drawn, so the reference is
             * dropped and the Canvas falls back to drawing nothing.
             */
            override fun onLoadCleared(placeholder: Drawable?) {
                bitmap = null
            }

            /**
             * Only the state changes to Error; whatever bitmap is already held stays in place.
             */
            override fun onLoadFailed(errorDrawable: Drawable?) {
                loadState = ImageViewerLoadState.Error
                ViewerTraceReporter.reportPerf(
                    "viewer_load_error",
                    mapOf("file" to item.filename)
                )
                ViewerTraceReporter.logStage(
                    stage = "viewer_load_error",
                    detail = "file=${item.filename}"
                )
            }
        }
    }

    // Runs for each new item and again whenever retryKey is raised by the error state's retry
    // action; any retryKey above zero means the run is a retry.
    LaunchedEffect(item, retryKey) {
        if (retryKey > 0) {
            ViewerTraceReporter.reportPerf(
                "viewer_retry",
                mapOf("file" to item.filename)
            )
        }
        // Loading is set before the request so the placeholder shows again on a retry.
        loadState = ImageViewerLoadState.Loading
        loadStartMs = SystemClock.elapsedRealtime()
        ViewerTraceReporter.logStage(
            stage = "viewer_load_start",
            detail = "file=${item.filename} retry=$retryKey"
        )
        // Decoding is bounded to 2160 by 2160 pixels, and RGB_565 is only a preference, which uses
        // 2 bytes per pixel instead of 4 when Glide can honour it.
        requestManager.asBitmap()
            .load(item.url)
            .override(2160, 2160)
            .format(DecodeFormat.PREFER_RGB_565)
            .into(glideTarget)
    }

    // Disposal happens when the item changes or the page leaves composition, which cancels an
    // unfinished load and triggers onLoadCleared.
    DisposableEffect(item) {
        onDispose {
            requestManager.clear(glideTarget)
        }
    }

    // The dispatcher forwards drags that this page does not use to the scroll parent; the
    // connection is empty, so this node itself takes nothing from scrolls passing through it.
    val dispatcher = remember { NestedScrollDispatcher() }
    val pagerConnection = remember { object : NestedScrollConnection {} }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds()
            .nestedScroll(pagerConnection, dispatcher = dispatcher)
            .background(Color.Black)
    ) {
        val density = LocalDensity.current
        // Sizes are converted to pixels because bitmap dimensions, offsets and pointer positions
        // are all in pixels.
        val containerWidth = with(density) { maxWidth.toPx() }
        val containerHeight = with(density) { maxHeight.toPx() }

        val width = bitmap?.width ?: 0
        val height = bitmap?.height ?: 0
        // fitScale stays 0 until a bitmap with real dimensions exists, and maxZoom then falls back
        // to 1.
        val fitScale = if (width > 0 && height > 0) {
            ImageLayoutMath.fitScale(width, height, containerWidth, containerHeight)
        } else {
            0f
        }
        val maxZoom = if (fitScale > 0f) ImageLayoutMath.maxScaleFor(fitScale) else 1f

        val scope = rememberCoroutineScope()
        // Scale starts at 0 and transformed at false until resetToInitial runs with valid sizes;
        // until then the Canvas draws nothing and gestures are ignored.
        var scale by remember(item) { mutableFloatStateOf(0f) }
        var offsetX by remember(item) { mutableFloatStateOf(0f) }
        var offsetY by remember(item) { mutableFloatStateOf(0f) }
        var transformed by remember(item) { mutableStateOf(false) }
        // A plain list, not state: it only tracks running animation jobs so they can be cancelled.
        val inertiaJobs = remember(item) { mutableListOf<Job>() }

        // Reset to initial state helper
        fun resetToInitial() {
            // Running animations are cancelled first so they cannot overwrite the fitted values
            // set below.
            inertiaJobs.forEach { it.cancel() }
            inertiaJobs.clear()
            if (width > 0 && height > 0 && containerWidth > 0f && containerHeight > 0f) {
                val target = ImageLayoutMath.fitCentered(
                    width, height, containerWidth, containerHeight
                )
                scale = target.scale
                offsetX = target.offsetX
                offsetY = target.offsetY
                transformed = true
            }
        }

        // True when the scaled image is larger than the container in either direction
        fun isZoomed(): Boolean {
            // The half-pixel margin absorbs float error, so an image fitted exactly to a 1080 px
            // container, for example 1000 px at scale 1.08, is not treated as zoomed.
            return width > 0 && height > 0 &&
                (width * scale > containerWidth + 0.5f || height * scale > containerHeight + 0.5f)
        }

        fun settle(centerX: Float, centerY: Float) {
            // After a gesture, the current values are passed through zoomedTransform again; if the
            // result differs, the image animates to it over 250 ms, with scale and the two offsets
            // as three parallel jobs sharing one spec.
            val target = ImageLayoutMath.zoomedTransform(
                offsetX, offsetY, width, height, scale,
                fitScale, maxZoom, containerWidth, containerHeight, centerX, centerY
            )
            if (target.scale != scale || target.offsetX != offsetX || target.offsetY != offsetY) {
                val spec = tween<Float>(durationMillis = 250, easing = FastOutSlowInEasing)
                // The start values are captured first because the animation callbacks write to
                // scale and the offsets as they run.
                val fromScale = scale
                val fromX = offsetX
                val fromY = offsetY
                inertiaJobs += scope.launch { animate(fromScale, target.scale, animationSpec = spec) { v, _ -> scale = v } }
                inertiaJobs += scope.launch { animate(fromX, target.offsetX, animationSpec = spec) { v, _ -> offsetX = v } }
                inertiaJobs += scope.launch { animate(fromY, target.offsetY, animationSpec = spec) { v, _ -> offsetY = v } }
            }
        }

        // Reset when bitmap or container size changes
        LaunchedEffect(bitmap, containerWidth, containerHeight) {
            resetToInitial()
        }

        // Restore the fitted view once the page is no longer active
        LaunchedEffect(isActive) {
            // Leaving the active state only restores the fitted view when the image is actually
            // zoomed and has been placed.
            if (!isActive && transformed && isZoomed()) {
                resetToInitial()
            }
        }

        // Both values are read once per composition so the draw lambda uses the bitmap as it was
        // at this composition.
        val imageBitmap = bitmap?.asImageBitmap()
        val sourceBitmap = bitmap

        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(bitmap, containerWidth, containerHeight) {
                    // The keys restart this block when the bitmap or container changes, so the
                    // handler never keeps using an old width, fitScale or maxZoom.
                    awaitEachGesture {
                        val firstDown = awaitFirstDown(requireUnconsumed = false)
                        // Cancel in-flight animations for a new gesture
                        inertiaJobs.forEach { it.cancel() }
                        inertiaJobs.clear()
                        var lastCentroid = firstDown.position

                        do {
                            val event = awaitPointerEvent()
                            // Before the first placement, events are still read until release but
                            // change nothing; continue goes to the loop's pressed check.
                            if (!transformed || width <= 0 || height <= 0) continue
                            val zoomChange = event.calculateZoom()
                            val panChange = event.calculatePan()
                            val centroid = event.calculateCentroid()
                            // The centroid is Unspecified when no pointer is pressed, as on the
                            // final release. The last valid one is kept as the pivot for the zoom
                            // and for settle.
                            if (centroid != Offset.Unspecified) {
                                lastCentroid = centroid
                            }

                            // Two or more pointers, or any zoomed state, transform the image here;
                            // a single finger at fitted size goes to the else branch, which
                            // reports the whole pan as unconsumed post-scroll so the parent can
                            // page.
                            if (event.changes.size >= 2 || isZoomed()) {
                                // Multi-finger or already zoomed: apply zoom + pan, the pan pivoted
                                // on the fingers' centre so the point under them stays there (as
                                // TransformGestureHandler does).
                                val pivoted = ImageLayoutMath.scaleAroundPivot(offsetX + panChange.x, offsetY + panChange.y,
                                    scale, scale * zoomChange, lastCentroid.x, lastCentroid.y)
                                // The offsets already pivoted around the centroid and the new
                                // scale go through zoomedTransform, and its result is applied as
                                // it is.
                                val transform = ImageLayoutMath.zoomedTransform(
                                    pivoted.offsetX,
                                    pivoted.offsetY,
                                    width,
                                    height,
                                    scale * zoomChange,
                                    fitScale,
                                    maxZoom,
                                    containerWidth,
                                    containerHeight,
                                    lastCentroid.x,
                                    lastCentroid.y
                                )
                                scale = transform.scale
                                offsetX = transform.offsetX
                                offsetY = transform.offsetY
                                // Consuming the changes marks this motion as used by the viewer
                                // for other pointer handlers.
                                event.changes.forEach { it.consume() }
                            } else {
                                // Single finger at fit-to-screen: hand the drag to the parent
                                dispatcher.dispatchPostScroll(
                                    Offset.Zero,
                                    panChange,
                                    NestedScrollSource.Drag
                                )
                            }
                        } while (event.changes.any { it.pressed })

                        // Once every pointer is up, the image is settled around the last valid
                        // centroid.
                        if (transformed) {
                            settle(lastCentroid.x, lastCentroid.y)
                        }
                    }
                }
                .pointerInput(bitmap, containerWidth, containerHeight) {
                    // Double tap toggles: a zoomed image animates back to fitCentered, and
                    // otherwise the image zooms to maxZoom around the tapped point.
                    detectTapGestures(
                        onDoubleTap = { tapOffset ->
                            if (!transformed || width <= 0 || height <= 0 ||
                                containerWidth <= 0f || containerHeight <= 0f
                            ) return@detectTapGestures
                            val target = if (isZoomed()) {
                                ImageLayoutMath.fitCentered(width, height, containerWidth, containerHeight)
                            } else {
                                // Pivoting on the tap position keeps the tapped content under the
                                // finger while the scale goes from its current value to maxZoom.
                                val pivoted = ImageLayoutMath.scaleAroundPivot(offsetX, offsetY, scale, maxZoom, tapOffset.x, tapOffset.y)
                                ImageLayoutMath.zoomedTransform(
                                    pivoted.offsetX, pivoted.offsetY, width, height, maxZoom,
                                    fitScale, maxZoom, containerWidth, containerHeight,
                                    tapOffset.x, tapOffset.y
                                )
                            }
                            // Cancel in-flight animations
                            inertiaJobs.forEach { it.cancel() }
                            inertiaJobs.clear()
                            val spec = tween<Float>(durationMillis = 200, easing = FastOutSlowInEasing)
                            val fromScale = scale
                            val fromX = offsetX
                            val fromY = offsetY
                            inertiaJobs += scope.launch {
                                // Double-tap animations use 200 ms, shorter than the 250 ms
                                // settle, and start from values captured before the jobs were
                                // launched.
                                animate(fromScale, target.scale, animationSpec = spec) { v, _ -> scale = v }
                            }
                            inertiaJobs += scope.launch {
                                animate(fromX, target.offsetX, animationSpec = spec) { v, _ -> offsetX = v }
                            }
                            inertiaJobs += scope.launch {
                                animate(fromY, target.offsetY, animationSpec = spec) { v, _ -> offsetY = v }
                            }
                        }
                    )
                }
        ) {
            // Nothing is drawn until a bitmap exists and its first transform has been applied.
            val image = imageBitmap ?: return@Canvas
            val source = sourceBitmap ?: return@Canvas
            if (!transformed) return@Canvas

            // The whole bitmap is drawn into a rectangle scaled and rounded to whole pixels; a
            // 1000 px wide bitmap at scale 1.5 covers 1500 px starting at the rounded offsetX.
            drawImage(
                image = image,
                srcSize = IntSize(source.width, source.height),
                dstOffset = IntOffset(offsetX.roundToInt(), offsetY.roundToInt()),
                dstSize = IntSize(
                    (source.width * scale).roundToInt(),
                    (source.height * scale).roundToInt()
                )
            )
        }

        // The overlay is drawn above the Canvas; retry raises retryKey, which reruns the load
        // effect for the same item.
        when (loadState) {
            ImageViewerLoadState.Loading -> ImageViewerLoadingPlaceholder()
            ImageViewerLoadState.Error -> ImageViewerErrorState(onRetry = { retryKey += 1 })
            ImageViewerLoadState.Success -> Unit
            else -> Unit
        }
    }
}
