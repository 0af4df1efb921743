/*
 * A view that draws a rectangular progress outline: a filled background and track rectangle, then
 * a stroke running clockwise around the edges from the top-left corner, then the integer
 * percentage centered inside. updateProgress and withProgress store a value and redraw at once.
 * startProgressAnimation builds a ValueAnimator that feeds each frame back through updateProgress.
 * onMeasure sets viewWidth, viewHeight and bounds, which every draw step reads. One strokePaint is
 * recolored for the track and then for the progress stroke on each draw.
 */
package com.baidu.tzeditor.view.bd

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import com.baidu.tzeditor.base.utils.MainHandler
import com.baidu.dumate.R.styleable as StyleableAttrs

class SquareProgressView : View {

    /**
     * onMeasure fills these, either from an exact spec or from the 56dp default. The path and text
     * drawing read them.
     */
    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f

    /**
     * Start value for the next animation. prepareAnimator sets it to the target it animates
     * toward, so consecutive animations continue from the last target.
     */
    private var animStartValue: Float = 0f

    private var animator: ValueAnimator? = null

    private var bounds = RectF()
    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stays transparent until squareBackgroundColor is set, so by default the background fill
     * draws nothing visible.
     */
    private var fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private var progressPath = Path()

    /**
     * The progress color
     */
    var progressColor: Int = Color.WHITE

    /**
     * The progress animation duration
     */
    var duration: Long = 200

    /**
     * The progress track stroke width
     */
    var strokeWidth: Float = 0f

    /**
     * The progress track background color
     */
    var trackColor: Int = Color.TRANSPARENT

    /**
     * The current progress [0, 100]
     */
    var progress: Float = 0f

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        strokePaint.isAntiAlias = true
        // A single paint draws both the track outline and the progress stroke; only its color
        // changes between them.
        strokePaint.strokeJoin = Paint.Join.BEVEL
        strokePaint.style = Paint.Style.STROKE

        if (attrs != null) {
            val typeArray = context.obtainStyledAttributes(attrs, StyleableAttrs.squareProgressView)

            if (typeArray.hasValue(StyleableAttrs.squareProgressView_squareProgress)) {
                progress = typeArray.getFloat(StyleableAttrs.squareProgressView_squareProgress, 0f)
            }

            if (typeArray.hasValue(StyleableAttrs.squareProgressView_squareBackgroundColor)) {
                val backgroundColor = typeArray.getColor(StyleableAttrs.squareProgressView_squareBackgroundColor, Color.TRANSPARENT)
                initPaint(fillPaint, backgroundColor)
            }

            // text size and text color
            if (typeArray.hasValue(StyleableAttrs.squareProgressView_squareTextSize) && typeArray.hasValue(StyleableAttrs.squareProgressView_squareTextColor)) {
                // The text paint is configured only when both size and color are given. Otherwise
                // textPaint keeps its default size, color and typeface.
                val textSize = typeArray.getDimension(StyleableAttrs.squareProgressView_squareTextSize, 32.0f)
                val textColor = typeArray.getColor(StyleableAttrs.squareProgressView_squareTextColor, Color.WHITE)
                setupTextPaint(textPaint, textColor, textSize)
            }

            if (typeArray.hasValue(StyleableAttrs.squareProgressView_squareDuration)) {
                duration = typeArray.getInteger(StyleableAttrs.squareProgressView_squareDuration, 200).toLong()
            }

            if (typeArray.hasValue(StyleableAttrs.squareProgressView_squareStrokeWidth)) {
                strokeWidth = typeArray.getDimension(StyleableAttrs.squareProgressView_squareStrokeWidth, 0f)
            }

            if (typeArray.hasValue(StyleableAttrs.squareProgressView_squareProgressColor)) {
                progressColor =
                    typeArray.getColor(StyleableAttrs.squareProgressView_squareProgressColor, Color.WHITE)
            }

            if (typeArray.hasValue(StyleableAttrs.squareProgressView_squareTrackColor)) {
                trackColor = typeArray.getColor(StyleableAttrs.squareProgressView_squareTrackColor, Color.TRANSPARENT)
            }

            // This is the only place strokeWidth is copied into strokePaint, so setting the
            // strokeWidth property later does not change the drawn line. progressColor, by
            // contrast, is reapplied on every draw.
            updateStroke()
            typeArray.recycle()
        }
    }

    /**
     * Converts 56dp to pixels for the current density, e.g. 168px at density 3. Used for any
     * dimension not measured EXACTLY.
     */
    private fun getDefaultSize(): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            56f,
            resources.displayMetrics
        )
    }

    private fun drawBackground(canvas: Canvas) {
        // Set on every draw because drawProgressPath leaves strokePaint in the progress color.
        strokePaint.color = this.trackColor

        canvas.drawRect(this.bounds, fillPaint)
        canvas.drawRect(this.bounds, strokePaint)
    }

    private fun drawProgressPath(canvas: Canvas) {
        // Values outside 0 to 100 draw no progress stroke, while the background and text are still
        // drawn.
        if (progress < 0 || progress > 100)
            return
        strokePaint.color = this.progressColor

        progressPath.reset()
        progressPath.moveTo(0f, 0f)

        // Each quarter of progress covers one edge, clockwise: the top from left to right, the
        // right side downward, the bottom from right to left, the left side upward. With width 100
        // and progress 10, the top line ends at 10/25*100 = 40.
        if (progress <= 25) {
            progressPath.lineTo(0f, 0f)
            progressPath.lineTo(1.0f * progress / SEGMENT_PERCENT * viewWidth, 0f)
        } else if (progress <= 50) {
            progressPath.lineTo(0f, 0f)
            progressPath.lineTo(viewWidth, 0f)
            progressPath.lineTo(viewWidth, 1.0f * (progress - SEGMENT_PERCENT) / SEGMENT_PERCENT * viewHeight)
        } else if (progress <= 75) {
            progressPath.lineTo(0f, 0f)
            progressPath.lineTo(viewWidth, 0f)
            progressPath.lineTo(viewWidth, viewHeight)
            // With width 100 and progress 60, the top and right edges are full and the bottom line
            // ends at x = 100*(1-10/25) = 60.
            progressPath.lineTo(viewWidth * (1f - (1.0f * (progress - 2 * SEGMENT_PERCENT) / SEGMENT_PERCENT)), viewHeight)
        } else {
            progressPath.lineTo(0f, 0f)
            progressPath.lineTo(viewWidth, 0f)
            progressPath.lineTo(viewWidth, viewHeight)
            progressPath.lineTo(0f, viewHeight)
            // With height 100 and progress 90, the left edge ends at y = 100*(1-15/25) = 40. At
            // progress 100 the path closes back at the top-left corner.
            progressPath.lineTo(0f, viewHeight * (1f - (1.0f * (progress - 3 * SEGMENT_PERCENT) / SEGMENT_PERCENT)))
        }

        canvas.drawPath(progressPath, strokePaint)
    }

    private fun drawPercentText(canvas: Canvas) {
        val fontMetrics = textPaint.fontMetrics
        // Font metrics top is negative and bottom positive relative to the baseline, so
        // subtracting their average centers the glyph box vertically. With height 56, top -30 and
        // bottom 8, the baseline is 28 + 15 - 4 = 39.
        val baseLine = (viewHeight / 2f) - (fontMetrics.top / 2) - (fontMetrics.bottom / 2)
        // Fractional progress is truncated, so 42.7 shows as 42%.
        val percentText = progress.toInt().toString() + "%"
        val contentWidth = textPaint.measureText(percentText, 0, percentText.length)
        canvas.drawText(percentText, viewWidth / 2 - contentWidth / 2, baseLine, textPaint)
    }

    fun prepareAnimator() {
        // Cancelling first stops an old animator from continuing to write progress; cancel leaves
        // progress at its last animated value.
        animator?.cancel()
        // Animates from the previous target to whatever progress holds now. A first call with
        // progress 40 runs 0 to 40, and a later call with progress 70 runs 40 to 70.
        animator = ValueAnimator.ofFloat(animStartValue, progress)
        animStartValue = progress
        animator?.run {
            if (isRunning) {
                cancelAnimation()
            }

            // Inside run, a bare duration refers to the animator's own property, so the view's
            // duration is named through the labeled this.
            duration = this@SquareProgressView.duration
            startDelay = 0L
            interpolator = LinearInterpolator()

            // Each frame goes to onAnimationUpdate, which writes the frame value into progress and
            // redraws.
            addUpdateListener(this@SquareProgressView::onAnimationUpdate)
        }
    }

    private fun initPaint(paint: Paint, color: Int) {
        paint.color = color
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
    }

    private fun updateStroke() {
        strokePaint.strokeWidth = this.strokeWidth
        strokePaint.color = this.progressColor
    }

    /**
     * The value is stored without clamping. Out-of-range values make drawProgressPath skip the
     * stroke.
     */
    fun updateProgress(progress: Float) {
        this.progress = progress
        refresh()
    }

    /**
     * Set up paint which draws the text
     *
     * @param textPaint Paint instance
     * @param textColor text color
     * @param textSize text size
     */
    fun setupTextPaint(textPaint: TextPaint, textColor: Int, textSize: Float) {
        initPaint(textPaint, textColor)
        textPaint.textSize = textSize

        // The typeface is loaded from the app's assets on every call.
        val typeface = Typeface.createFromAsset(context.assets, "font/BaiduNumber_Plus_Medium.ttf")
        textPaint.typeface = typeface
    }

    /**
     * Safe to invoke this method from any thread.
     */
    fun refresh(): SquareProgressView {
        // invalidate may only be called on the UI thread. postInvalidate queues the same redraw
        // onto that thread from any other thread.
        if (MainHandler.isMainThread()) {
            this.invalidate()
        } else {
            this.postInvalidate()
        }
        return this
    }

    /**
     * Set progress percent value
     *
     * @param progressVal between 0 ~ 100
     */
    fun withProgress(progressVal: Float): SquareProgressView {
        // The second assignment inside updateProgress writes the same value. This path redraws
        // immediately without animating, and returning this lets calls chain.
        this.progress = progressVal
        updateProgress(progressVal)
        return this
    }

    /**
     * Start progress update animation
     */
    fun startProgressAnimation() {
        prepareAnimator()
        animator?.start()
    }

    /**
     * Cancel progress animation, and the result will jump to the end
     */
    fun cancelAnimation() {
        // end() jumps to the end value and fires a final update, so progress lands on the
        // animation target and is redrawn.
        animator?.end()
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        // Because updateProgress overwrites progress, the field holds the current frame value
        // during an animation, not the target.
        val progress = animation.animatedValue as Float
        updateProgress(progress)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        // Only EXACTLY specs are used as given. AT_MOST and UNSPECIFIED both fall back to 56dp.
        viewWidth = if (widthMode == MeasureSpec.EXACTLY) {
            widthSize.toFloat()
        } else {
            getDefaultSize()
        }

        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        viewHeight = if (heightMode == MeasureSpec.EXACTLY) {
            heightSize.toFloat()
        } else {
            getDefaultSize()
        }

        // Kotlin's indexed set operator calls RectF.set(left, top, right, bottom), so bounds spans
        // from 0,0 to viewWidth,viewHeight.
        this.bounds[0f, 0f, this.viewWidth] = viewHeight
        setMeasuredDimension(viewWidth.toInt(), viewHeight.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // This order sets the layering: the progress stroke is drawn over the track, and the text
        // goes on top.
        drawBackground(canvas)
        drawProgressPath(canvas)
        drawPercentText(canvas)
    }

    companion object {
        // percent covered by each of the four edges
        private const val SEGMENT_PERCENT = 25
    }
}
