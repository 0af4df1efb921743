/*
 * A quick-edit operation bar wires its confirm, split, merge-above, merge-below and replace
 * controls to private click handlers. The split and merge handlers check each item's enabled flag
 * before acting, while the confirm and replace handlers do not.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewOperationQuickEditBinding
import inflater.LayoutInflaterUtils

class QuickEditOperationView : RelativeLayout {
    private val binding = ViewOperationQuickEditBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    interface OperationListener {

    }

    fun setOnOperationListener(listener: OperationListener?) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        binding.ivConfirm.setOnClickListener { onConfirmClick(it) }
        binding.split.setOnClickListener { onSplitClick(it) }
        binding.mergeAbove.setOnClickListener { onMergeAboveClick(it) }
        binding.mergeBottom.setOnClickListener { onMergeBottomClick(it) }
        binding.replace.setOnClickListener { onReplaceClick(it) }
        // Forces replace into the enabled styling, but without its root background.
        binding.replace.setItemEnabled(true, false)
    }

    private fun onConfirmClick(view: View) {

    }

    private fun onSplitClick(view: View) {
        // The flag starts true and reflects only the last setItemEnabled call on that item, so
        // clicks enter this branch until something disables the item.
        if (binding.split.isItemEnabled()) {

        }
    }

    private fun onMergeAboveClick(view: View) {
        if (binding.mergeAbove.isItemEnabled()) {

        }
    }

    private fun onMergeBottomClick(view: View) {
        if (binding.mergeBottom.isItemEnabled()) {

        }
    }

    private fun onReplaceClick(view: View) {

    }
}
