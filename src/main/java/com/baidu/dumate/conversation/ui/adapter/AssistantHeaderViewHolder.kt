/*
 * Shows an error banner inside an assistant header row, creating it on first use and reusing it
 * afterwards, and toggles an overlay view that can block interaction. The holder remembers the
 * last message text, so binding the same error again skips setMessage, and resetBoundText clears
 * that memory so the next bindError sets the message again.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.view.SandboxErrorBanner
import app.chat.render.AssistantBlock

class AssistantHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var errorView: SandboxErrorBanner? = null
    private var boundText: String? = null
    val container: LinearLayout = view.findViewById(R.id.assistantHeaderContainer)
    val interactionBlocker: View = view.findViewById(R.id.assistantShareInteractionBlocker)

    fun bindError(item: AssistantBlock.AssistantHeader) {
        // The banner is added to the container only once per holder and stays there on later
        // binds.
        val banner = errorView ?: SandboxErrorBanner(itemView.context).apply {
            id = R.id.assistant_header_error
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            container.addView(this)
            errorView = this
        }
        banner.visibility = View.VISIBLE
        if (boundText != item.error) {
            banner.setMessage(item.error)
            boundText = item.error
        }
    }

    fun resetBoundText() {
        boundText = null
    }

    fun setBlockerVisible(visible: Boolean) {
        interactionBlocker.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
