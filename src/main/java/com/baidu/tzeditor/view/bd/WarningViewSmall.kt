/*
 * Compact warning view with an image, a message and a secondary text line, inflated from
 * ViewWarningSmallBinding. Construction makes a click anywhere on the root call onImageClick. It
 * then copies the image and message from Styleable.WarningView attributes when they are given. A
 * click is forwarded to the single OperationListener set through setOnOperationListener, and does
 * nothing while none is set.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewWarningSmallBinding
import extensions.inflater
import resources.Styleable

class WarningViewSmall : RelativeLayout {
    private val binding = ViewWarningSmallBinding.inflate(context.inflater, this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private var operationListener: OperationListener? = null

    private fun init(context: Context, attrs: AttributeSet?) {
        binding.root.setOnClickListener {
            onImageClick(it)
        }
        attrs ?: return
        val arr = context.obtainStyledAttributes(
            attrs,
            Styleable.WarningView
        )
        if (arr.hasValue(0)) {
            val image = arr.getDrawable(0)
            if (image != null) {
                // warningImage is exposed only when an attribute image was applied; otherwise it
                // stays null even though the child view exists.
                warningImage = binding.warningImage
                binding.warningImage.setImageDrawable(image)
            }
        }
        if (arr.hasValue(3)) {
            val content =
                arr.getString(3)
            binding.warningText.text = content
        }
        arr.recycle()
    }

    var warningImage: ImageView? = null

    interface OperationListener {
        fun onOperation()
    }

    fun setOnOperationListener(listener: OperationListener?) {
        // Single slot: a new call replaces the previous listener, and null stops forwarding.
        this.operationListener = listener
    }

    private fun onImageClick(view: View) {
        operationListener?.onOperation()
    }

    /**
     * Toggles the message and the secondary line together; hiding uses GONE, so both give up their
     * layout space.
     */
    fun setWarningTxtVisible(visible: Boolean) {
        binding.warningText.visibility = if (visible) VISIBLE else GONE
        binding.secondaryText.visibility = if (visible) VISIBLE else GONE
    }

    fun setWarningImgVisible(visible: Boolean) {
        binding.warningImage.visibility = if (visible) VISIBLE else GONE
    }
}
