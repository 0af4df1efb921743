/*
 * Inflates the loading panel layout as its own children and adds no behavior; the two-argument
 * constructor forwards with defStyleAttr 0, so both constructors build the same view.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewLoadingPanelBinding
import inflater.LayoutInflaterUtils

class LoadingViewPanel : RelativeLayout {
    private val binding = ViewLoadingPanelBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
