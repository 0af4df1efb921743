package com.baidu.dumate.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that paints one range of its text with a horizontal gradient.
 */
class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Paints chars [start, end) of the current text with colors, left to right; the rest keeps the
     * text color. An empty range leaves the text plain. Call it after setting the text.
     */
    fun setGradient(start: Int, end: Int, colors: IntArray) {
        val current = text.toString()
        val spannable = SpannableString(current)
        if (end > start) {
            val left = paint.measureText(current, 0, start)
            val right = left + paint.measureText(current, start, end)
            spannable.setSpan(GradientSpan(left, right, colors), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = spannable
    }

    private class GradientSpan(
        private val left: Float,
        private val right: Float,
        private val colors: IntArray
    ) : CharacterStyle(), UpdateAppearance {
        override fun updateDrawState(tp: TextPaint) {
            tp.shader = LinearGradient(left, 0f, right, 0f, colors, null, Shader.TileMode.CLAMP)
        }
    }
}
