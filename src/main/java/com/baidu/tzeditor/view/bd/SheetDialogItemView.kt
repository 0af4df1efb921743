/*
 * A sheet-dialog row with an icon and a title, configured from XML attributes and afterwards
 * through setIcon and the setTitle overloads. The constructor reads, in order, the title text, the
 * title's left margin, an icon background drawable and an optional width for the row child, then
 * recycles the attribute array. The binding is inflated by its property initializer before the
 * constructor body runs, so those reads can already write into the child views.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.baidu.dumate.databinding.ViewSheetDialogItemBinding
import inflater.LayoutInflaterUtils
import com.baidu.dumate.R.styleable as StyleableAttrs

class SheetDialogItemView : RelativeLayout {

    val binding: ViewSheetDialogItemBinding = ViewSheetDialogItemBinding.inflate(
        LayoutInflaterUtils.from(context),
        this,
        true
    )

    /**
     * Passes defStyleAttr 0 so that all attribute parsing stays in the three-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setIcon(@DrawableRes drawableResId: Int) {
        binding.icon.setImageResource(drawableResId)
    }

    fun setTitle(@StringRes titleResId: Int) {
        binding.title.setText(titleResId)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableAttrs.sheetDialogItemView)

            // title text
            if (array.hasValue(StyleableAttrs.sheetDialogItemView_sheetItemTitle)) {
                val title = array.getString(StyleableAttrs.sheetDialogItemView_sheetItemTitle)
                binding.title.text = title
            }

            // title left margin
            if (array.hasValue(StyleableAttrs.sheetDialogItemView_sheetItemTitleMarginLeft)) {
                // getDimension returns pixels already scaled from the XML unit, and the value is
                // truncated to Int. It changes the title's existing layout params before the first
                // layout pass.
                val marginLeft =
                    array.getDimension(StyleableAttrs.sheetDialogItemView_sheetItemTitleMarginLeft, 0f)
                val lp = binding.title.layoutParams as LinearLayout.LayoutParams
                lp?.leftMargin = marginLeft.toInt()
            }

            // icon background
            if (array.hasValue(StyleableAttrs.sheetDialogItemView_sheetItemIconBackground)) {
                val icon = array.getDrawable(StyleableAttrs.sheetDialogItemView_sheetItemIconBackground)
                // A null drawable leaves the icon's current background in place.
                icon?.run {
                    binding.icon.background = this
                }
            }

            // row width
            var lp = binding.row.layoutParams
            // When row has no layout params yet, a MATCH_PARENT by WRAP_CONTENT FrameLayout set is
            // built, but it is assigned to row only if the width attribute is present.
            if (lp == null) {
                lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            }
            if (array.hasValue(StyleableAttrs.sheetDialogItemView_sheetItemWidth)) {
                // The width is read as a plain integer rather than a dimension, so it holds either
                // a pixel count or a layout constant. MATCH_PARENT is the fallback.
                lp.width = array.getInt(
                    StyleableAttrs.sheetDialogItemView_sheetItemWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                binding.row.layoutParams = lp
            }

            array.recycle()
        }
    }

    fun setTitle(titleString: String) {
        binding.title.text = titleString
    }
}
