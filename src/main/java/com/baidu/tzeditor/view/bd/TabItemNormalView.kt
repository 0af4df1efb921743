/*
 * A tab item that inflates its layout into itself as it is constructed and exposes only a setter
 * for the title text. Neither constructor reads XML attributes.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewTabItemNormalBinding
import inflater.LayoutInflaterUtils

class TabItemNormalView : RelativeLayout {

    val binding: ViewTabItemNormalBinding = ViewTabItemNormalBinding.inflate(
        LayoutInflaterUtils.from(context),
        this,
        true
    )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setText(text: String) {
        binding.title.text = text
    }
}
