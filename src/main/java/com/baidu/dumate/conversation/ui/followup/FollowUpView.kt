/*
 * Shows up to three follow-up query rows under a conversation reply, plus an optional
 * desktop-guidance row and an optional deep-think guide row, and passes clicks and exposures to
 * lambdas the caller sets. bindFollowUps is the entry point: it clears old rows, decides how many
 * items fit, sets the spacing of the two guidance rows, binds both, and hides the whole view when
 * nothing is left. highlightDesktopText paints a fixed marker in the guidance text through
 * GradientSpan, which draws its run with a rotated, stretched linear gradient. Each listener reads
 * its callback only when it fires, so a null callback drops that event.
 */
package com.baidu.dumate.conversation.ui.followup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.util.ClipboardHelper
import com.baidu.dumate.widget.GradientTextView
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout

import kotlin.jvm.JvmOverloads
import kotlin.math.cos
import kotlin.math.roundToInt

class FollowUpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Each callback may stay null; every call site uses a safe call, so an unset handler is
     * skipped.
     */
    var onItemClick: ((Part.FollowUpItem) -> Unit)? = null
    var onItemExposure: ((Part.FollowUpItem) -> Unit)? = null
    var onGuidanceExposure: (() -> Unit)? = null
    var onGuidanceDownloadClick: (() -> Unit)? = null
    var onDeepThinkGuideExposure: (() -> Unit)? = null
    var onDeepThinkGuideClick: (() -> Unit)? = null

    private val itemsContainer: LinearLayout
    private val guidanceContainer: ExposureLinearLayout
    private val guidanceText: TextView
    private val guidanceDownload: TextView
    private val deepThinkGuideContainer: ExposureLinearLayout
    private val deepThinkGuideText: GradientTextView

    /**
     * Views are looked up once after inflating with attachToRoot true, so the non-null vals are
     * assigned before any bind call can use them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.conversation_follow_up_view, this, true)
        itemsContainer = findViewById(R.id.conversation_follow_up_items)
        guidanceContainer = findViewById(R.id.conversation_guidance_container)
        guidanceText = findViewById(R.id.conversation_guidance_text)
        guidanceDownload = findViewById(R.id.conversation_guidance_download)
        deepThinkGuideContainer = findViewById(R.id.conversation_deep_think_guide_container)
        deepThinkGuideText = findViewById(R.id.conversation_deep_think_guide_text)
        deepThinkGuideText.setOnClickListener { handleDeepThinkClick(it) }
        guidanceDownload.setOnClickListener { handleDownloadClick(context, it) }
        // The callback runs only when the listener reports exposed and the container is VISIBLE at
        // that moment, so a guidance row hidden by bindFollowUps reports nothing.
        guidanceContainer.onExposureStateChangeListener = { exposed ->
            if (exposed && guidanceContainer.visibility == VISIBLE) {
                onGuidanceExposure?.invoke()
            }
        }
        deepThinkGuideContainer.onExposureStateChangeListener = { exposed ->
            if (exposed && deepThinkGuideContainer.visibility == VISIBLE) {
                onDeepThinkGuideExposure?.invoke()
            }
        }
        guidanceContainer.visibility = GONE
        deepThinkGuideContainer.visibility = GONE
        // The whole view starts hidden and stays so until bindFollowUps finds something to show.
        visibility = GONE
    }

    /**
     * The caller's callback runs first, then a fixed value is copied to the clipboard and a fixed
     * toast message is shown.
     */
    private fun handleDownloadClick(context: Context, view: View) {
        onGuidanceDownloadClick?.invoke()
        ClipboardHelper.copy(context, "download", "app.example")
        ToastUtils.show("\u4e0b\u8f7d\u94fe\u63a5\u5df2\u590d\u5236\uff0c\u8bf7\u5728\u7535\u8111\u4e0a\u6253\u5f00")
    }

    private fun handleDeepThinkClick(view: View) {
        onDeepThinkGuideClick?.invoke()
    }

    private fun handleItemClick(item: Part.FollowUpItem, view: View) {
        onItemClick?.invoke(item)
    }

    fun setViewTopMargin(view: View, marginPx: Int) {
        // Views whose params are not LinearLayout.LayoutParams are left untouched.
        val params = view.layoutParams as? LinearLayout.LayoutParams ?: return
        // Skipping an unchanged margin avoids reassigning layoutParams, which would request a
        // fresh layout.
        if (params.topMargin == marginPx) {
            return
        }
        params.topMargin = marginPx
        // Reassigning the same params object makes the mutated margin take effect.
        view.layoutParams = params
    }

    /**
     * Despite its name, this binds the deep-think guide row; null hides that row and leaves its
     * old text in place.
     */
    fun bindGuidanceText(text: String?) {
        if (text == null) {
            deepThinkGuideContainer.visibility = GONE
            return
        }

        deepThinkGuideContainer.visibility = VISIBLE
        deepThinkGuideText.text = text
        // The gradient covers roughly the first quarter of the text's code points.
        val totalCodePoints = text.codePointCount(0, text.length)
        // For 10 code points, 2.5 rounds to 3, so the range ends after the third code point; a
        // single code point gives 0.25, which rounds to 0 and yields an empty range.
        val quarterCodePoints = (totalCodePoints / 4.0f).roundToInt()
        // offsetByCodePoints keeps the end on a code point boundary, so a surrogate pair is never
        // split.
        val gradientEndIndex = if (quarterCodePoints <= 0) 0 else text.offsetByCodePoints(0, quarterCodePoints)
        deepThinkGuideText.setGradient(
            0,
            gradientEndIndex,
            GRADIENT_COLORS
        )
    }

    fun highlightDesktopText(text: String) {
        val start = text.indexOf("\u7535\u8111\u7aef")
        // Without the marker the text is shown plain, with no span.
        if (start < 0) {
            guidanceText.setTextColor(Color.BLACK)
            guidanceText.text = text
            return
        }
        // The span starts at the marker and covers at most four code points, capped by what
        // remains in the string so the end never passes the text's length.
        val end = text.offsetByCodePoints(start, minOf(4, text.codePointCount(start, text.length)))
        // Black is reset on every call because this TextView is reused across binds.
        guidanceText.setTextColor(Color.BLACK)
        val spannable = SpannableString(text)
        spannable.setSpan(
            GradientSpan(
                startColor = ACCENT_START_COLOR,
                midColor = ACCENT_END_COLOR,
                endColor = Color.BLACK
            ),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        guidanceText.text = spannable
    }

    fun bindFollowUps(
        items: List<Part.FollowUpItem>,
        desktopGuidanceText: String?,
        deepThinkGuide: Part.DeepThinkGuidePart?
    ) {
        // Rebinding replaces all earlier item rows.
        itemsContainer.removeAllViews()
        val normalizedGuidance = desktopGuidanceText?.trim()?.takeIf { it.isNotEmpty() }
        // With guidance text present only two items are shown, otherwise three; a blank guidance
        // string counts as absent after trimming.
        val visibleItems = items.take(if (normalizedGuidance != null) 2 else 3)
        val normalizedDeepThinkGuide = deepThinkGuide?.text?.trim()?.takeIf { it.isNotEmpty() }
        val followUpMargin = resources.getDimensionPixelSize(R.dimen.dp12)
        // The guidance row drops its top margin when it is the first visible row, that is, when no
        // items precede it.
        setViewTopMargin(
            guidanceContainer,
            if (visibleItems.isEmpty()) 0 else followUpMargin
        )
        // The deep-think row gets a margin only if items or guidance sit above it.
        setViewTopMargin(
            deepThinkGuideContainer,
            if (visibleItems.isEmpty() && normalizedGuidance == null) 0 else followUpMargin
        )
        if (normalizedGuidance != null) {
            highlightDesktopText(normalizedGuidance)
            guidanceContainer.visibility = VISIBLE
        } else {
            // Clearing text and color stops a previous bind's spannable from reappearing later.
            guidanceText.setTextColor(Color.BLACK)
            guidanceText.text = null
            guidanceContainer.visibility = GONE
        }
        bindGuidanceText(normalizedDeepThinkGuide)
        // With no items and neither guidance row, the whole view hides; rows already cleared above
        // stay empty.
        if (visibleItems.isEmpty() && normalizedGuidance == null && normalizedDeepThinkGuide == null) {
            visibility = GONE
            return
        }
        visibleItems.forEachIndexed { index, item ->
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.conversation_follow_up_item,
                itemsContainer,
                false
            )
            // The first row loses its top margin so the list starts flush; params come from
            // inflating against itemsContainer without attaching.
            if (index == 0) {
                (itemView.layoutParams as? LinearLayout.LayoutParams)?.topMargin = 0
            }
            val textView = itemView.findViewById<TextView>(R.id.conversation_follow_up_text)
            textView.text = item.query
            itemView.setOnClickListener { handleItemClick(item, it) }
            (itemView as? ExposureLinearLayout)?.onExposureStateChangeListener = { exposed ->
                if (exposed && itemView.visibility == VISIBLE) {
                    onItemExposure?.invoke(item)
                }
            }
            itemsContainer.addView(itemView)
        }
        visibility = VISIBLE
    }

    /**
     * Draws the spanned text with a horizontally stretched, rotated linear gradient.
     */
    class GradientSpan(
        private val startColor: Int,
        private val midColor: Int,
        private val endColor: Int
    ) : ReplacementSpan() {
        /**
         * The width is the paint's measured run, truncated to an int; fm is left unchanged, so
         * line height stays that of the normal text.
         */
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            return paint.measureText(text.subSequence(start, end).toString()).toInt()
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val content = text.subSequence(start, end).toString()
            val contentWidth = paint.measureText(content)
            val textHeight = y.toFloat()
            // Dividing by cos(angle) times the x stretch makes the rotated, stretched gradient
            // span the content horizontally: cos(23.83°)≈0.915, times 2.16 ≈1.976, so 200px of
            // text gives ≈101px, stretched to ≈219px along the tilted axis, whose horizontal
            // extent is ≈200px.
            val gradientWidth = contentWidth /
                (cos(Math.toRadians(GRADIENT_TRANSFORM_ROTATION_DEGREES.toDouble())).toFloat() * GRADIENT_STRETCH_X)
            val gradient = LinearGradient(
                0f,
                0f,
                gradientWidth,
                0f,
                intArrayOf(startColor, midColor, midColor, endColor),
                floatArrayOf(0f, 0.15f, 0.56f, 1f),
                Shader.TileMode.CLAMP
            )
            // Scale, then rotate, then move to the span's left edge and line top, so the gradient
            // follows the span wherever it is drawn.
            val matrix = Matrix()
            matrix.setScale(GRADIENT_STRETCH_X, GRADIENT_STRETCH_Y)
            matrix.postRotate(GRADIENT_TRANSFORM_ROTATION_DEGREES)
            matrix.postTranslate(x, top.toFloat())
            gradient.setLocalMatrix(matrix)
            val previousShader = paint.shader
            paint.shader = gradient
            try {
                canvas.drawText(content, x, textHeight, paint)
            } finally {
                // The paint is shared with the rest of the line, so the previous shader is
                // restored even if drawing throws.
                paint.shader = previousShader
            }
        }
    }

    private companion object {
        const val GRADIENT_STRETCH_X = 2.16f
        const val GRADIENT_STRETCH_Y = 1f
        const val GRADIENT_TRANSFORM_ROTATION_DEGREES = 23.83f
        val ACCENT_START_COLOR = Color.rgb(81, 116, 255)
        val ACCENT_END_COLOR = Color.rgb(65, 49, 233)
        /**
         * These colors match GradientSpan's color order and are handed to the deep-think text's
         * setGradient.
         */
        val GRADIENT_COLORS = intArrayOf(
            ACCENT_START_COLOR,
            ACCENT_END_COLOR,
            ACCENT_END_COLOR,
            Color.BLACK
        )
    }
}
