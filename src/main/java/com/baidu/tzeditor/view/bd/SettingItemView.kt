/*
 * A settings row built from an inflated layout holding a title, a subtitle text (cacheSize) and a
 * trailing icon. The title can come from XML or from either setTitle overload. Setting a subtitle
 * through either setSubTitle overload also swaps the icon out for the subtitle. Clicks on the row
 * root and on the icon go to private handlers registered in the constructor.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import com.baidu.dumate.databinding.ViewSettingItemBinding
import inflater.LayoutInflaterUtils
import com.baidu.dumate.R.styleable as StyleableAttrs

class SettingItemView : RelativeLayout {

    val binding: ViewSettingItemBinding = ViewSettingItemBinding.inflate(
        LayoutInflaterUtils.from(context),
        this,
        true
    )

    /**
     * Passes defStyleAttr 0 so that all attribute parsing stays in the three-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableAttrs.settingItemView)

            // title text
            if (array.hasValue(StyleableAttrs.settingItemView_settingItemTitle)) {
                val title = array.getString(StyleableAttrs.settingItemView_settingItemTitle)
                binding.title.text = title
            }

            array.recycle()
        }

        // Method references bind the row and icon clicks to onRootClick and onArrowClick, which
        // check for a listener set through setOnOperationListener.
        binding.root.setOnClickListener(this::onRootClick)
        binding.icon.setOnClickListener(this::onArrowClick)
    }

    private fun onRootClick(view: View) {
        listener?.run {
        }
    }

    private fun onArrowClick(view: View) {
        listener?.run {
        }
    }

    /**
     * Shows the subtitle and hides the icon. Nothing shown here reverses this, so once a subtitle
     * is set the icon stays gone.
     */
    private fun updateSubTitleVisibility() {
        binding.cacheSize.visibility = VISIBLE
        binding.icon.visibility = GONE
    }

    interface OperationListener {
    }

    private var listener: OperationListener? = null

    fun setOnOperationListener(listener: OperationListener?) {
        this.listener = listener
    }

    fun setSubTitle(@StringRes contentResId: Int) {
        binding.cacheSize.setText(contentResId)
        updateSubTitleVisibility()
    }

    fun setTitle(@StringRes titleResId: Int) {
        binding.title.setText(titleResId)
    }

    fun setTitle(titleString: String) {
        binding.title.text = titleString
    }

    fun setSubTitle(content: String) {
        binding.cacheSize.text = content
        updateSubTitleVisibility()
    }
}
