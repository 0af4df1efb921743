/*
 * Cover template item that inflates its layout and fills its icon and title from the
 * CoverTemplateItemView XML attributes. The binding is created before the init block runs, so the
 * views exist when the attributes are applied.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.baidu.dumate.databinding.ViewCoverTemplateEditItemBinding
import inflater.LayoutInflaterUtils
import com.baidu.dumate.R.styleable as StyleableAttrs

class CoverTemplateItemView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Passes 0 as defStyleAttr, so no theme default style is applied.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val binding: ViewCoverTemplateEditItemBinding = ViewCoverTemplateEditItemBinding.inflate(LayoutInflaterUtils.from(this.context), this, true)

    init {
        // Without attrs, e.g. when created from code, the views keep their layout defaults.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, StyleableAttrs.CoverTemplateItemView)

            // The image is replaced only when the attribute is present and resolves to a drawable;
            // otherwise the layout's image stays.
            if (typedArray.hasValue(StyleableAttrs.CoverTemplateItemView_coverItemImage)) {
                val imgSrc = typedArray.getDrawable(StyleableAttrs.CoverTemplateItemView_coverItemImage)
                if (imgSrc != null) {
                    binding.iconView.setImageDrawable(imgSrc)
                }
            }

            if (typedArray.hasValue(StyleableAttrs.CoverTemplateItemView_coverItemTitle)) {
                val title = typedArray.getString(StyleableAttrs.CoverTemplateItemView_coverItemTitle)
                // A present but unresolvable title yields null, which clears the text.
                binding.titleView.text = title
            }

            // Recycled only after both attributes are read; reading after recycle would throw.
            typedArray.recycle()
        }
    }
}
