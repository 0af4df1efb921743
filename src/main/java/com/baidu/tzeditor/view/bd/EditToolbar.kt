/*
 * Inflates the edit toolbar layout into itself and sends clicks on its back icon and its button to
 * two private handlers, so both constructors end up with the same wiring.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewEditToolbarBinding
import inflater.LayoutInflaterUtils

class EditToolbar : RelativeLayout {
    private val binding = ViewEditToolbarBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    interface OperationListener {

    }

    fun setOnOperationListener(listener: OperationListener?) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Runs after binding is inflated, because Kotlin executes property initializers and init
     * blocks in declaration order.
     */
    init {
        binding.backIcon.setOnClickListener { onBackIconClick(it) }
        binding.button.setOnClickListener { onButtonClick(it) }
    }

    private fun onBackIconClick(view: View) {

    }

    private fun onButtonClick(view: View) {

    }
}
