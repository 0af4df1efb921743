/*
 * Shows a bitmap behind a centred crop frame whose width-to-height ratio is windowRatio, lets the
 * user drag and pinch the image, and reports the covered area through getCropRegion. updateLayout
 * sizes the frame from the view size. The transform's offsets are measured from the frame's
 * top-left corner, and onDraw adds cropLeft and cropTop when painting. Every pan or zoom passes
 * through CropGeometry.makeClampedTransform. Setting bitmap or a size change resets the transform
 * and loses the user's pan and zoom, while a windowRatio change carries them over.
 */
package com.baidu.dumate.activity.covercrop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.baidu.dumate.activity.camera.crop.CropGeometry
import com.baidu.dumate.activity.camera.crop.CropRect
import com.baidu.dumate.activity.camera.crop.ImageTransform

class CoverCropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        val RATIO_3_4 = 3f / 4f
        val RATIO_16_9 = 9f / 16f
        val RATIO_4_3 = 4f / 3f
    }

    /**
     * A null bitmap caches both dimensions as 0, and onDraw then paints nothing, not even the
     * overlay.
     */
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            bitmapWidth = value?.width ?: 0
            bitmapHeight = value?.height ?: 0
            updateLayout()
            // Must follow updateLayout, because the initial transform is built from the new frame
            // size.
            transform = createInitialTransform()
            invalidate()
        }

    /**
     * Width divided by height of the frame: 0.75 gives a frame taller than wide.
     */
    var windowRatio: Float = RATIO_3_4
        set(value) {
            if (field == value) return
            val oldTop = cropTop
            val oldLeft = cropLeft
            field = value
            updateLayout()
            val minScale = computeMinScale()
            val maxScale = CropGeometry.computeScale(cropWidth, computeFitScale())
            val newScale = CropGeometry.clampToRange(transform.scale, minScale, maxScale)
            // A zero scale would divide by zero, so the factor falls back to 1.
            val factor = if (transform.scale > 0f) newScale / transform.scale else 1f
            val cx = cropWidth / 2f
            val cy = cropHeight / 2f
            // Subtracting the frame's shift keeps the image still on screen while the frame moves,
            // then the scale change is applied around the new frame centre. Example: the frame
            // moves left by 40, so offsetX 10 becomes 50 before scaling.
            val newOx = cx - (cx - (transform.offsetX - (cropLeft - oldLeft))) * factor
            val newOy = cy - (cy - (transform.offsetY - (cropTop - oldTop))) * factor
            transform = CropGeometry.makeClampedTransform(
                newOx, newOy, bitmapWidth, bitmapHeight, newScale, cropWidth, cropHeight
            )
            invalidate()
        }

    private var cropWidth: Float = 0f
    private var cropHeight: Float = 0f
    private var cropLeft: Float = 0f
    private var cropTop: Float = 0f
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    private var transform = ImageTransform(1f, 0f, 0f)
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val overlayPaint = Paint().apply { color = 0x4D000000.toInt() }
    private val paddingDp = 12f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var scaling = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = detector.scaleFactor
            val newScale = transform.scale * factor
            val minScale = computeMinScale()
            val maxScale = CropGeometry.computeScale(cropWidth, computeFitScale())
            // During a pinch the scale may overshoot the upper bound by 25%, and ACTION_UP later
            // pulls it back.
            val clamped = CropGeometry.clampToRange(newScale, minScale, maxScale * 1.25f)
            val scaleFactor = clamped / transform.scale
            val fx = detector.focusX - cropLeft
            val fy = detector.focusY - cropTop
            // Zooms around the pinch focus in frame coordinates so the image point under the
            // fingers stays put. Example: focus 100, offset 0, factor 2 gives offset -100.
            val newOx = fx - (fx - transform.offsetX) * scaleFactor
            val newOy = fy - (fy - transform.offsetY) * scaleFactor
            transform = CropGeometry.makeClampedTransform(newOx, newOy, bitmapWidth, bitmapHeight, clamped, cropWidth, cropHeight)
            invalidate()
            return true
        }
    })

    /**
     * Uses the whole view, not the frame, floored at 1 so a view that has not been laid out never
     * passes a zero size.
     */
    private fun computeFitScale(): Float = CropGeometry.getFillScale(
        bitmapWidth, bitmapHeight,
        width.toFloat().coerceAtLeast(1f), height.toFloat().coerceAtLeast(1f)
    )

    /**
     * The lower scale bound is taken from the frame size.
     */
    private fun computeMinScale(): Float = CropGeometry.getFillScale(bitmapWidth, bitmapHeight, cropWidth, cropHeight)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        val matrix = Matrix()
        matrix.postScale(transform.scale, transform.scale)
        // Scaling comes before translating, so the offsets stay in screen pixels and are not
        // multiplied by the scale.
        matrix.postTranslate(cropLeft + transform.offsetX, cropTop + transform.offsetY)
        canvas.drawBitmap(bmp, matrix, bitmapPaint)

        // Four bands shade the area outside the frame: full-width bands above and below, then left
        // and right bands only between them, so no area is darkened twice.
        canvas.drawRect(0f, 0f, width.toFloat(), cropTop, overlayPaint)
        canvas.drawRect(0f, cropTop + cropHeight, width.toFloat(), height.toFloat(), overlayPaint)
        canvas.drawRect(0f, cropTop, cropLeft, cropTop + cropHeight, overlayPaint)
        canvas.drawRect(cropLeft + cropWidth, cropTop, width.toFloat(), cropTop + cropHeight, overlayPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateLayout()
        // A new size discards any pan or zoom.
        transform = createInitialTransform()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first, so it keeps track of pointers even when the
        // branches below ignore an event.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x; lastTouchY = event.y; scaling = false
            }
            // While a second finger is down, moves only pinch and do not drag.
            MotionEvent.ACTION_POINTER_DOWN -> scaling = true
            MotionEvent.ACTION_POINTER_UP -> {
                // Dragging resumes from the finger that stays down, which keeps the image from
                // jumping to the lifted finger's last spot.
                val keep = if (event.actionIndex == 0) 1 else 0
                scaling = false; lastTouchX = event.getX(keep); lastTouchY = event.getY(keep)
            }
            MotionEvent.ACTION_MOVE -> {
                // These coordinates belong to the pointer at index 0.
                val dx = event.x - lastTouchX; val dy = event.y - lastTouchY
                lastTouchX = event.x; lastTouchY = event.y
                if (!scaling) {
                    transform = CropGeometry.makeClampedTransform(
                        transform.offsetX + dx, transform.offsetY + dy,
                        bitmapWidth, bitmapHeight, transform.scale, cropWidth, cropHeight
                    )
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val minScale = computeMinScale()
                val maxScale = CropGeometry.computeScale(cropWidth, computeFitScale())
                val clamped = CropGeometry.clampToRange(transform.scale, minScale, maxScale)
                // Snaps back around the frame centre only when the scale is out of range.
                if (clamped != transform.scale) {
                    val sf = clamped / transform.scale
                    val cx = cropWidth / 2f; val cy = cropHeight / 2f
                    transform = CropGeometry.makeClampedTransform(
                        cx - (cx - transform.offsetX) * sf, cy - (cy - transform.offsetY) * sf,
                        bitmapWidth, bitmapHeight, clamped, cropWidth, cropHeight
                    )
                    invalidate()
                }
            }
        }
        // Consuming every event makes sure the later MOVE and UP events arrive.
        return true
    }

    /**
     * Derived from the current transform and frame size, so it is only meaningful after layout.
     */
    fun getCropRegion(): CropRect =
        CropGeometry.getVisibleRect(transform, bitmapWidth, bitmapHeight, cropWidth, cropHeight)

    private fun createInitialTransform(): ImageTransform {
        val scale = computeFitScale()
        // Centres the fitted bitmap in the frame. Example: bitmap width 2000 at scale 0.5 inside a
        // frame 1008 wide gives offsetX 4.
        return CropGeometry.makeClampedTransform(
            (cropWidth - bitmapWidth * scale) / 2f, (cropHeight - bitmapHeight * scale) / 2f,
            bitmapWidth, bitmapHeight, scale, cropWidth, cropHeight
        )
    }

    // 按窗口比例计算居中的裁剪框，四周各留 paddingDp 边距
    private fun updateLayout() {
        val vw = width.toFloat().coerceAtLeast(1f)
        val vh = height.toFloat().coerceAtLeast(1f)
        // Example: a 1080×1920 view at density 3 has pad 72, which gives a 1008-wide frame; ratio
        // 0.75 then gives height 1344, which fits below 1848, so left is 36 and top is 288.
        val pad = paddingDp * resources.displayMetrics.density * 2
        cropWidth = (vw - pad).coerceAtLeast(1f)
        cropHeight = cropWidth / windowRatio
        val maxH = (vh - pad).coerceAtLeast(1f)
        if (cropHeight > maxH) {
            cropHeight = maxH
            cropWidth = cropHeight * windowRatio
        }
        cropLeft = (vw - cropWidth) / 2f
        cropTop = (vh - cropHeight) / 2f
    }
}
