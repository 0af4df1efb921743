/*
 * Inflates the material tab tip layout as its children and carries a tipCount string.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewLoadingMaterialTabTipBinding
import inflater.LayoutInflaterUtils

class MainTabAnimTipView : RelativeLayout {
    private val binding = ViewLoadingMaterialTabTipBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    /**
     * A plain string that starts empty; assigning it does not update any view within this class.
     */
    var tipCount = ""
}
