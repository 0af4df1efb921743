/*
 * Debug list row that pairs a label with a checkable leading view, inflated into itself when
 * constructed. Row clicks and checked-state changes go to private handlers, and setData clears the
 * label and unchecks the view.
 */
package com.baidu.tzeditor.debug.business.item.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import com.baidu.tzeditor.debug.databinding.DjLibDebugViewDebugSwitchItemBinding
import inflater.bindInflater
import app.share.item.TextShareItem

class DebugSwitchItemView(
	context: Context,
	attrs: AttributeSet?,
	defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	/**
	 * Passing this as parent with attach set to true makes the inflated layout a child of the row,
	 * and both listeners are attached once at inflation.
	 */
	private val binding = DjLibDebugViewDebugSwitchItemBinding
		.inflate(context.bindInflater(), this, true)
		.also {
			it.root.setOnClickListener(this::onRootClick)
			it.leadingView.setOnCheckedChangeListener(this::onCheckedChanged)
		}

	private fun onRootClick(view: View) {

	}

	private fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {

	}

	fun setData(item: TextShareItem) {
		binding.run {
			labelText.text = null
			leadingView.isChecked = false
		}
	}

}
