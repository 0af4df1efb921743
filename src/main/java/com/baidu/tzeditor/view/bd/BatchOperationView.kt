/*
 * Operation bar that inflates its layout into itself and attaches click handlers to the confirm,
 * split, merge-above, merge-below and delete views. The split and merge views forward their clicks
 * to their own handleClick.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewOperationBatchBinding
import inflater.LayoutInflaterUtils

class BatchOperationView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Declared before the init block, so Kotlin inflates it first and the views exist when
     * listeners are attached.
     */
    private val binding: ViewOperationBatchBinding = ViewOperationBatchBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    init {
        binding.ivConfirm.setOnClickListener {
        }
        binding.split.setOnClickListener {
            binding.split.handleClick()
        }
        binding.mergeAbove.setOnClickListener {
            binding.mergeAbove.handleClick()
        }
        binding.mergeBottom.setOnClickListener {
            binding.mergeBottom.handleClick()
        }
        binding.deleteItem.setOnClickListener {
        }
    }

    fun setOnOperationListener(listener: BatchOperationListener) {

    }

    interface BatchOperationListener {
    }

}
