/*
 * Clickable card that passes its bound token, which may be null, to the bound callback on each
 * click. clear() drops both.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Browser 接管选项卡。
 *
 * 点击时把绑定的 token 交给接管回调。
 */
class BrowserTakeoverCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var token: String? = null
    private var onTakeover: ((String?) -> Unit)? = null

    init {
        // Registered once; the fields are read at click time, so a rebind takes effect at once.
        setOnClickListener { onTakeover?.invoke(token) }
    }

    fun bind(token: String?, onTakeover: (String?) -> Unit) {
        this.token = token
        this.onTakeover = onTakeover
    }

    fun clear() {
        token = null
        onTakeover = null
    }
}
