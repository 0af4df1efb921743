/*
 * An operation item inflates an icon-and-name layout and fills it from XML attributes for the
 * title, the icon and a checked flag. Callers can later replace the icon and the title through the
 * two setters, which overwrite whatever the attributes set.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.baidu.dumate.databinding.ViewOperationItemMainSubBinding
import com.baidu.dumate.R.styleable as StyleableAttrs
import inflater.LayoutInflaterUtils

class MainSubOperationItemView : LinearLayout {
    private val binding = ViewOperationItemMainSubBinding.inflate(LayoutInflaterUtils.from(context), this, true)
    /**
     * Holds the value read from the checked attribute, or false when that attribute is absent;
     * nothing in this class changes the view when it changes.
     */
    var checked: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, StyleableAttrs.MainSubOperationItemView)
            // Attribute indices: 0 = checked, 1 = icon, 2 = title
            if (typedArray.hasValue(StyleableAttrs.MainSubOperationItemView_mainSubTitle)) {
                val titleText = typedArray.getString(StyleableAttrs.MainSubOperationItemView_mainSubTitle)
                binding.operationName.text = titleText
            }
            if (typedArray.hasValue(StyleableAttrs.MainSubOperationItemView_mainSubIcon)) {
                // getDrawable can return null, in which case the icon from the layout is kept.
                val icon = typedArray.getDrawable(StyleableAttrs.MainSubOperationItemView_mainSubIcon)
                icon?.let { binding.operationIcon.setImageDrawable(it) }
            }
            if (typedArray.hasValue(StyleableAttrs.MainSubOperationItemView_mainSubChecked)) {
                checked = typedArray.getBoolean(StyleableAttrs.MainSubOperationItemView_mainSubChecked, false)
            }
            // Recycled after the last read; the array must not be used afterwards.
            typedArray.recycle()
        }
    }

    fun setIconResource(resId: Int) {
        binding.operationIcon.setImageResource(resId)
    }

    fun setTitleText(text: String) {
        binding.operationName.text = text
    }
}
