/*
 * A slider that pairs a SeekBar with a row of text labels in scaleRoot, taking its max and
 * starting progress from XML attributes. Every progress change reported by the SeekBar runs
 * highlightLabel. That method restyles the label whose child index equals the progress value, so
 * label positions map one-to-one onto progress steps starting at 0.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.databinding.ViewScaleSeekbarBinding
import inflater.LayoutInflaterUtils
import com.baidu.dumate.R.styleable as StyleableAttrs

class ScaleSeekBar : LinearLayout {

    /**
     * The property initializer inflates the layout and attaches it to this view before either
     * constructor body runs, so the constructors can already reach seekbar and scaleRoot.
     */
    val binding: ViewScaleSeekbarBinding = ViewScaleSeekbarBinding.inflate(
        LayoutInflaterUtils.from(context),
        this,
        true
    )

    var labels: Array<String> = arrayOf()

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        if (attrs != null) {
            // Max is applied before progress because SeekBar clamps progress to its current max.
            // For example, XML max 200 and progress 150 would otherwise be clamped to the default
            // max of 100.
            val array = context.obtainStyledAttributes(attrs, StyleableAttrs.scaleSeekBar)

            // max value
            if (array.hasValue(StyleableAttrs.scaleSeekBar_scaleSeekMax)) {
                val max = array.getInteger(StyleableAttrs.scaleSeekBar_scaleSeekMax, 0)
                binding.seekbar.max = max
            }
            // initial progress
            if (array.hasValue(StyleableAttrs.scaleSeekBar_scaleSeekProgress)) {
                val progress = array.getInteger(StyleableAttrs.scaleSeekBar_scaleSeekProgress, 0)
                binding.seekbar.progress = progress
            }

            array.recycle()
        }

        // This is registered after the XML values are applied, so the initial progress does not
        // pass through highlightLabel.
        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                highlightLabel(progress)
                if (progress < labels.size) {
                    listener?.run {
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.run {
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener?.run {
                }
            }
        })
    }

    interface ScaleChangeListener {
    }

    private var listener: ScaleChangeListener? = null

    fun setOnSeekBarChangeListener(listener: ScaleChangeListener) {
        this.listener = listener
    }

    /**
     * Only TextView children are restyled, but every other child still takes up an index. With
     * progress 2, the third child turns white at 14dp and each other TextView gets the hint color
     * at 12dp, with any running animation cleared.
     */
    private fun highlightLabel(progress: Int) {
        val maxIndex = binding.scaleRoot.childCount
        for (i in 0..maxIndex) {
            val view = binding.scaleRoot.getChildAt(i)
            if (view is TextView) {
                if (i == progress) {
                    view.setTextColor(Color.WHITE)
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                } else {
                    view.clearAnimation()
                    view.setTextColor(ContextCompat.getColor(context, R.color.seek_bar_text_hint_color))
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                }
            }
        }
    }
}
