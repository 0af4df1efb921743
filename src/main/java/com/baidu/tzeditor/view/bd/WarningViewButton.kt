/*
 * Custom RelativeLayout that inflates ViewWarningButtonBinding into itself and, once constructed,
 * routes clicks on its action button to onButtonClick; it reads no styled attributes.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewWarningButtonBinding
import extensions.inflater

class WarningViewButton : RelativeLayout {
    /**
     * Ready before init runs, because property initialisers execute before the constructor body.
     */
    private val binding = ViewWarningButtonBinding.inflate(context.inflater, this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        binding.actionButton.setOnClickListener {
            onButtonClick(it)
        }
    }

    private fun onButtonClick(view: View) {
    }

    interface OperationListener {
    }

    fun setOnOperationListener(listener: OperationListener?) {
    }

}
