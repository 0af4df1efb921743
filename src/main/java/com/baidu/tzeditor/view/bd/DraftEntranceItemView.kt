/*
 * Draft entrance item that inflates its layout into itself and registers a click listener on the
 * root view, which makes the root clickable.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewDraftEntranceItemBinding
import inflater.LayoutInflaterUtils

class DraftEntranceItemView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Initialized before the init block by declaration order, so binding.root exists when the
     * listener is set.
     */
    private val binding: ViewDraftEntranceItemBinding = ViewDraftEntranceItemBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    init {
        binding.root.setOnClickListener {
        }
    }

    fun setOnOperationListener(listener: DraftEntranceListener) {

    }

    interface DraftEntranceListener {
    }

}
