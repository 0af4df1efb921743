/*
 * A tab item that shows a TabItemBean's icon, title and optional title color, and keeps the last
 * bean it was given so callers can read it back.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.baidu.dumate.databinding.ViewTabItemBinding
import com.baidu.tzeditor.bean.bd.TabItemBean
import inflater.LayoutInflaterUtils

class TabItemView : RelativeLayout {

    val binding: ViewTabItemBinding = ViewTabItemBinding.inflate(
        LayoutInflaterUtils.from(context),
        this,
        true
    )

    /**
     * Readable from outside but assigned only by setData; it is null until the first call.
     */
    var item: TabItemBean? = null
        private set

    private var lightBackground = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setData(data: TabItemBean) {
        this.item = data
        binding.icon.setImageResource(data.normalRes)
        binding.title.text = data.title
        // When normalTextColor is null, the title keeps its current color. Otherwise its Int value
        // is resolved as a color resource through ContextCompat.
        data.normalTextColor?.toInt()?.run {
            binding.title.setTextColor(ContextCompat.getColor(context, this))
        }
    }

    fun setLightBackground(lightBackground: Boolean) {
        this.lightBackground = lightBackground
    }
}
