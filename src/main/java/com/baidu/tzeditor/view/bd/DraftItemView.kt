/*
 * Draft list item that inflates its layout into itself and registers click handlers on the more
 * icon, the draft icon and the root. It also exposes its selection text view to callers.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.dumate.databinding.ViewDraftItemBinding
import inflater.LayoutInflaterUtils

class DraftItemView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val binding: ViewDraftItemBinding = ViewDraftItemBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    init {
        binding.moreIconLayout.setOnClickListener {
        }
        // Returning true consumes the long press, so no click fires on release.
        binding.moreIconLayout.setOnLongClickListener {
            true
        }
        binding.draftIcon.setOnClickListener {
        }
        binding.root.setOnClickListener {
        }
    }

    fun setOnOperationListener(listener: DraftItemListener) {

    }

    /**
     * Lets callers change the selection view's text or state directly without going through this
     * view.
     */
    fun getSelectView(): TextView {
        return binding.draftSelect
    }

    interface DraftItemListener {
    }

}
