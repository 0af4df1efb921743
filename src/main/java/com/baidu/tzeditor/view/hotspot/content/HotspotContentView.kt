/*
 * Read-only content panel inflated from ViewContentHotspotBinding into this LinearLayout. It holds
 * a text block, an AIBeautifyBottomBar, input and login entries, and a WarningViewSmall.
 * Construction attaches a handler to each child through initListeners. A click on the text goes to
 * the OnClickListener given to setOnContentClickListener. setTextBeautifyCompleted only forwards
 * to the bottom bar, which keeps the icon and badge state itself.
 */
package com.baidu.tzeditor.view.hotspot.content

import android.content.Context
import android.os.Build
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.baidu.dumate.databinding.ViewContentHotspotBinding
import com.baidu.tzeditor.view.bd.WarningViewSmall
import extensions.inflater
import listener.HotContentClickListener

class HotspotContentView : LinearLayout {
    private val binding = ViewContentHotspotBinding.inflate(context.inflater, this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Single slot: setting it again replaces the previous listener, and null stops forwarding.
     */
    private var onContentClickListener: OnClickListener? = null

    val content: CharSequence
        get() = binding.contentText.text

    var onHotContentClickListener: HotContentClickListener?
        get() = null
        set(value) {}

    fun setOnContentClickListener(onClickListener: OnClickListener?) {
        onContentClickListener = onClickListener
    }

    private fun initListeners(context: Context) {
        // The text view gets its own listener here, so a click on it goes to onContentClick rather
        // than to any listener set on this layout.
        binding.contentText.setOnClickListener {
            onContentClick(it)
        }
        binding.bottomBar.setOnBottomBarClickListener(object : AIBeautifyBottomBar.BottomBarClickListener {
            override fun onPolish() {
                onHotContentClickListener
            }

            override fun onRecover() {
                onHotContentClickListener
            }
        })
        binding.inputText.setOnClickListener {
            onLeftClick(it)
        }
        binding.loginText.setOnClickListener {
            onRightClick(it)
        }
        binding.hotWarningView.setOnOperationListener(object : WarningViewSmall.OperationListener {
            override fun onOperation() {
                onHotContentClickListener
            }
        })

        // Justification is applied only on API 29 and later, where justificationMode exists; older
        // devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= 29) {
            binding.contentText.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }
    }

    private fun onContentClick(view: View) {
        // With no listener set, the click is ignored.
        onContentClickListener?.onClick(view)
    }

    private fun onLeftClick(view: View) {
    }

    private fun onRightClick(view: View) {
    }

    fun setTextBeautifyCompleted(completed: Boolean) {
        binding.bottomBar.setTextBeautifyCompleted(completed)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        initListeners(context)
    }

}
