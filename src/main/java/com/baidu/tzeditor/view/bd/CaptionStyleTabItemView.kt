/*
 * Tab item that inflates its layout into itself and shows a caller-supplied title in its title
 * text view.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.CaptionViewTabItemBinding
import inflater.LayoutInflaterUtils

class CaptionStyleTabItemView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * With attachToParent true, the inflated layout becomes a child of this RelativeLayout.
     */
    private val binding: CaptionViewTabItemBinding = CaptionViewTabItemBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    fun setTitle(title: String) {
        binding.tvTabTitle.text = title
    }

}
