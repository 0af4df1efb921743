/*
 * Shows an AI-suggested title with a refresh control and wires clicks on both to private handlers.
 * setData controls visibility: the whole view collapses when there is no title and reappears with
 * the text when there is one.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.baidu.dumate.databinding.PublishAiTitleBinding
import inflater.LayoutInflaterUtils
import viewutils.ViewVisibilityUtils

class PublishAiTitleView : LinearLayout {
    private val binding = PublishAiTitleBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    interface OperationListener {

    }

    fun setOnOperationListener(listener: OperationListener?) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        binding.aiTitle.setOnClickListener { onAiTitleClick(it) }
        binding.refresh.setOnClickListener { onRefreshClick(it) }
    }

    private fun onAiTitleClick(view: View) {

    }

    private fun onRefreshClick(view: View) {

    }

    fun setData(title: String?) {
        // TextUtils.isEmpty treats null and a zero-length string alike. The hidden branch leaves
        // the old text in place, so the view shows again only after a non-empty title is set.
        if(TextUtils.isEmpty(title)) {
            ViewVisibilityUtils.gone(this)
        } else {
            ViewVisibilityUtils.visible(this)
            binding.aiTitle.text = title
        }
    }
}
