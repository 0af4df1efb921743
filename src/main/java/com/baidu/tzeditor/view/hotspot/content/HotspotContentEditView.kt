/*
 * Editable content panel that pairs an EditText with an AIBeautifyBottomBar. Each text change
 * reports the new length to the bar, which redraws its count. The beautify state passes straight
 * through to the bar. The listeners are attached once, from the constructor through init and
 * initListeners.
 */
package com.baidu.tzeditor.view.hotspot.content

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.Layout
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewContentEditHotspotBinding
import extensions.inflater
import listener.HotContentClickListener

class HotspotContentEditView : RelativeLayout {
    private val binding =
        ViewContentEditHotspotBinding.inflate(context.inflater, this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    var onHotContentClickListener: HotContentClickListener?
        get() = null
        set(value) {}

    val content: CharSequence?
        get() = binding.etContent.text

    fun setContent(value: CharSequence) {
        // selectionStart is read before setText, then clamped to the new length. For example, a
        // caret at 10 with new text of length 4 lands at 4. A negative value, meaning no
        // selection, skips the call and leaves the caret where setText puts it.
        val cursorPosition: Int = binding.etContent.selectionStart
        binding.etContent.setText(value)
        if (cursorPosition >= 0) {
            binding.etContent.setSelection(value.length.coerceAtMost(cursorPosition))
        }
    }

    private fun initListeners(context: Context) {
        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is ignored, so the count is only refreshed for real text.
                s ?: return
                // Runs on every edit, including the setText inside setContent, so the bar's count
                // and colour follow each change.
                binding.bottomBar.updateTextCount(s.length)
                onHotContentClickListener
            }
        })

        binding.bottomBar.setOnBottomBarClickListener(object : AIBeautifyBottomBar.BottomBarClickListener {
            override fun onPolish() {
               onHotContentClickListener
            }

            override fun onRecover() {
                onHotContentClickListener
            }
        })

        // Inter-word justification exists only from API 29, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= 29) {
            binding.etContent.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }
    }

    fun setTextBeautifyCompleted(completed: Boolean) {
        // Forwards to the bar, which owns the icon and badge state.
        binding.bottomBar.setTextBeautifyCompleted(completed)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        initListeners(context)
    }

}
