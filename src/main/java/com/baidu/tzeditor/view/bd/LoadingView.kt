/*
 * A loading layout is inflated into this view, and its background is switched to the transparent
 * color when the loadingTransparent attribute is present in XML.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.R
import com.baidu.dumate.databinding.ViewLoadingBinding
import com.baidu.dumate.R.styleable as StyleableAttrs
import inflater.LayoutInflaterUtils

class LoadingView : RelativeLayout {
    private val binding = ViewLoadingBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    /**
     * Delegates with defStyleAttr 0, so XML inflation through either constructor reaches the
     * attribute check below.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, StyleableAttrs.LoadingView)
            // Any value at attribute index 0 makes the background transparent
            if (typedArray.hasValue(StyleableAttrs.LoadingView_loadingTransparent)) {
                binding.layout.setBackgroundColor(resources.getColor(R.color.transparent))
            }
            // The styled array must be recycled once it has been read, and must not be used
            // afterwards.
            typedArray.recycle()
        }
    }
}
