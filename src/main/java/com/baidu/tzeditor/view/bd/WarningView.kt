/*
 * Custom RelativeLayout showing a warning image, a message and an optional operation button,
 * inflated from ViewWarningBinding and attached to itself. The three-argument constructor runs
 * init. init sets click handling on the root and the button, then copies any Styleable.WarningView
 * values from XML into the child views. The public setters later write to those same children, so
 * whichever call comes last wins.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.dumate.databinding.ViewWarningBinding
import extensions.gone
import extensions.inflater
import extensions.visible
import resources.Styleable

class WarningView : RelativeLayout {
    /**
     * Property initialisers run before the constructor body, so binding already exists when init
     * touches it; attachToRoot true adds the layout as children of this view.
     */
    private val binding = ViewWarningBinding.inflate(context.inflater, this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    fun setOperationText(title: String?) {
        binding.operationBtn.text = title
    }

    fun setWarningImage(image: Drawable?) {
        binding.warningImage.setImageDrawable(image)
    }

    fun setWarningText(text: String?) {
        binding.warningText.text = text
    }

    val warningTextView: TextView
        get() = binding.warningText

    fun setRootBgColor(color: Int) {
        binding.root.setBackgroundColor(color)
    }

    /**
     * Takes a raw View visibility constant (VISIBLE, INVISIBLE or GONE), unlike
     * setOperationBtnVisible, which only maps a boolean to VISIBLE or GONE.
     */
    fun setOperationVisible(visible: Int) {
        binding.operationBtn.visibility = visible
    }

    fun setOperationBtnVisible(visible: Boolean) {
        binding.operationBtn.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        binding.root.setOnClickListener {
            onRootClick(it)
        }
        binding.operationBtn.setOnClickListener {
            onOperationClick(it)
        }

        // Listeners are attached before this check, so a view built without attributes still gets
        // them; only the styled values are skipped.
        attrs ?: return

        // Indices are read as: 0 the image drawable, 1 the button text, 2 the button-shown flag, 3
        // the message text.
        val arr = context.obtainStyledAttributes(
            attrs,
            Styleable.WarningView
        )
        if (arr.hasValue(0)) {
            val image = arr.getDrawable(0)
            // A drawable that resolves to null leaves the layout's own image in place.
            if (image != null) {
                binding.warningImage.setImageDrawable(image)
            }
        }
        if (arr.hasValue(3)) {
            val content =
                arr.getString(3)
            binding.warningText.text = content
        }
        if (arr.hasValue(1)) {
            val operation =
                arr.getString(1)
            binding.operationBtn.text = operation
        }
        // Only an explicit attribute changes the button; without it the layout's default
        // visibility stands, and false makes the button GONE so it takes no space.
        if (arr.hasValue(2)) {
            val hasOperation =
                arr.getBoolean(2, true)
            if (hasOperation) {
                binding.operationBtn.visible()
            } else if (!hasOperation) {
                binding.operationBtn.gone()
            }
        }
        // Recycled after the last read; arr must not be read past this point.
        arr.recycle()
    }

    private fun onOperationClick(view: View) {
    }

    private fun onRootClick(view: View) {
    }

    interface OperationListener {

    }

    fun setOnOperationListener(listener: OperationListener?) {
    }

}
