/*
 * A quick-edit operation item made of an icon and a name, configured from XML attributes and then
 * restyled by setItemEnabled. The constructor keeps the active and disabled icon drawables in
 * fields, so later state changes can swap them without reading the attributes again.
 * setItemEnabled switches the root background, the text color and the icon drawable, and can then
 * drop the root background entirely.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.databinding.ViewOperationItemQuickEditBinding
import com.baidu.dumate.R.styleable as StyleableAttrs
import inflater.LayoutInflaterUtils

class QuickEditOperationItemView : RelativeLayout {
    private val binding  = ViewOperationItemQuickEditBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Although the fields are declared below, Kotlin runs all property initializers before this
     * constructor body, so the values read here are not reset to their defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, StyleableAttrs.QuickEditOperationItemView)

            // Attribute indices: 0 = disabled icon, 1 = icon visibility, 2 = icon, 3 = text size, 4 = title
            if (typedArray.hasValue(StyleableAttrs.QuickEditOperationItemView_quickEditTitle)) {
                val titleText = typedArray.getString(StyleableAttrs.QuickEditOperationItemView_quickEditTitle)
                binding.operationName.text = titleText
            }
            if (typedArray.hasValue(StyleableAttrs.QuickEditOperationItemView_quickEditIcon)) {
                val icon = typedArray.getDrawable(StyleableAttrs.QuickEditOperationItemView_quickEditIcon)
                icon?.let {
                    // The same drawable becomes the current icon and is kept as activeBackground,
                    // so it can be restored when the item is enabled again.
                    binding.icon.background = it
                    activeBackground = it
                }
            }
            if (typedArray.hasValue(StyleableAttrs.QuickEditOperationItemView_quickEditDisabledIcon)) {
                val icon = typedArray.getDrawable(StyleableAttrs.QuickEditOperationItemView_quickEditDisabledIcon)
                icon?.let {
                    // Only stored here; it is applied to the icon when setItemEnabled(false, ...)
                    // runs.
                    disabledBackground = it
                }
            }
            if (typedArray.hasValue(StyleableAttrs.QuickEditOperationItemView_quickEditTextSize)) {
                textSize = typedArray.getDimension(StyleableAttrs.QuickEditOperationItemView_quickEditTextSize, 10f)
                binding.operationName.textSize = textSize
            }
            if (typedArray.hasValue(StyleableAttrs.QuickEditOperationItemView_quickEditTextSize)) {
                textSize = typedArray.getDimension(StyleableAttrs.QuickEditOperationItemView_quickEditTextSize, 10f)
                binding.operationName.textSize = textSize
            }
            if (typedArray.hasValue(StyleableAttrs.QuickEditOperationItemView_quickEditIconVisible)) {
                val visible = typedArray.getBoolean(StyleableAttrs.QuickEditOperationItemView_quickEditIconVisible, true)
                // Uses GONE rather than INVISIBLE, so a hidden icon takes no space; without this
                // attribute, the visibility from the layout holds.
                binding.icon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            typedArray.recycle()
        }
    }

    /**
     * Starts true and changes only in setItemEnabled. The constructor applies no enabled styling,
     * so the initial look comes from the layout until the first call.
     */
    private var itemEnabled = true
    var activeBackground: Drawable? = null
    var disabledBackground: Drawable? = null
    var textSize = 10f

    fun isItemEnabled(): Boolean {
        return itemEnabled
    }

    // showBg = false clears the root background after the state styling is applied
    fun setItemEnabled(enabled: Boolean, showBg: Boolean) {
        this.itemEnabled = enabled

        if (this.itemEnabled) {
            binding.root.setBackgroundResource(R.drawable.quick_edit_operation_item_bg_13dp)
            binding.operationName.setTextColor(resources.getColor(R.color.white))
            activeBackground?.let { binding.icon.background = it }
        } else {
            binding.root.setBackgroundResource(R.drawable.quick_edit_operation_item_diable_bg_13dp)
            binding.operationName.setTextColor(ContextCompat.getColor(context, R.color.white_30))
            // Guarded by activeBackground, so an item with no icon attribute keeps its icon
            // untouched. If only the active icon was given, disabledBackground is null and the
            // icon background is cleared.
            activeBackground?.let { binding.icon.background = disabledBackground }
        }
        if (!showBg) {
            binding.root.background = null
        }
    }
}
