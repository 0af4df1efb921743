/*
 * Binds one assistant row of a chat list to either a finished reply or a preparing placeholder,
 * and hands the actual view work to a ReplyBlockBinder. bindReply and bindItem each store one of
 * pendingReply or pendingItem and clear the other. When the row is bound to a different key, they
 * first release the binder's views. applyReveal then hides, shows or settles the row according to
 * the stored reply's reveal phase. The inner bridge forwards binder events to the
 * ConversationActionHandler and answers binder queries from pendingReply, so those queries fall
 * back to defaults while a preparing item is bound.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.send.HtmlSelection
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.projection.RevealPhase
import com.baidu.dumate.conversation.ui.projection.RevealState
import app.chat.render.AssistantBlock

class AssistantReplyViewHolder(
    view: View,
    private val callbacks: ConversationActionHandler,
) : RecyclerView.ViewHolder(view) {
    val replyContainer: LinearLayout = view.findViewById(R.id.replyContainer)
    val interactionBlocker: View = view.findViewById(R.id.assistantShareInteractionBlocker)
    /**
     * The bridge is an inner class, so its getters read this holder's current pendingReply each
     * time they are called.
     */
    private val renderer = ReplyBlockBinder(replyContainer, CallbackBridge())
    /**
     * After any bind at most one of these two is non-null; clearBinding sets both to null.
     */
    private var pendingReply: AssistantBlock.AssistantReply? = null
    private var pendingItem: AssistantBlock.AssistantPreparing? = null

    fun bindReply(item: AssistantBlock.AssistantReply) {
        val cardId = getCardId()
        // Views are released only when a different key is bound. Rebinding the same key keeps them
        // so the binder can update in place, and a holder with nothing bound skips the release.
        if (cardId != null && cardId != item.key) {
            renderer.releaseViews()
        }
        pendingItem = null
        pendingReply = item
        applyReveal(item.revealState)
    }

    /**
     * The phase is read from the stored reply. The method returns without change when a preparing
     * item or nothing is bound.
     */
    fun applyReveal(reveal: RevealState) {
        val reply = pendingReply ?: return
        when (reply.revealPhase) {
            RevealPhase.PENDING -> {
                // PENDING hides the row and sets its height to 0 so it takes no space. The other
                // phases restore WRAP_CONTENT.
                itemView.visibility = View.GONE
                setWrapContentHeight(false)
            }
            RevealPhase.ANIMATING -> {
                itemView.visibility = View.VISIBLE
                setWrapContentHeight(true)
                renderReply(reply)
            }
            RevealPhase.SETTLED -> {
                itemView.visibility = View.VISIBLE
                setWrapContentHeight(true)
                renderReply(reply)
                // Only SETTLED refreshes markdown after rendering.
                renderer.refreshMarkdown()
            }
        }
    }

    private fun renderReply(reply: AssistantBlock.AssistantReply) {
        renderer.bindReplyBlock(
            reply.reply,
            reply.blockId,
            reply.replyIndex,
            reply.isFirstReply,
            reply.isLastReply,
            reply.photoSolveSelectedIndex,
            reply.revealFrontierChars,
            reply.revealPhase,
        )
    }

    fun bindItem(item: AssistantBlock.AssistantPreparing) {
        val cardId = getCardId()
        if (cardId != null && cardId != item.key) {
            renderer.releaseViews()
        }
        pendingReply = null
        pendingItem = item
        itemView.visibility = View.VISIBLE
        setWrapContentHeight(true)
        // The preparing state renders only the header identity and status text.
        renderer.bindHeader(item.headerIdentity, item.statusDescription)
    }

    /**
     * Unlike applyReveal, this shows the row and refreshes markdown without checking the phase or
     * rendering the reply again.
     */
    fun showSettled() {
        itemView.visibility = View.VISIBLE
        setWrapContentHeight(true)
        renderer.refreshMarkdown()
    }

    /**
     * After this, the key checks and bridge getters treat the holder as unbound, and the binder's
     * views are released.
     */
    fun clearBinding() {
        renderer.releaseViews()
        pendingReply = null
        pendingItem = null
    }

    fun measureItem(widthSpec: Int, heightSpec: Int) {
        renderer.dispatchVisibleCards(itemView, widthSpec, heightSpec)
    }

    fun setBlockerVisible(visible: Boolean) {
        interactionBlocker.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getReplyId(): String? {
        // Prefers the reply's blockId and falls back to the preparing item's. Returns null when
        // nothing is bound.
        return pendingReply?.blockId ?: pendingItem?.blockId
    }

    fun getCardId(): String? {
        return pendingReply?.key ?: pendingItem?.key
    }

    fun getCurrentReplyId(): String? {
        // Only a reply has this id, so the result is null while a preparing item is bound.
        return pendingReply?.reply?.id
    }

    private fun setWrapContentHeight(wrap: Boolean) {
        // Returns early when the row has no layout params.
        val params = itemView.layoutParams ?: return
        val next = if (wrap) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        // Params are reassigned only when the height changes, since setting layoutParams requests
        // a new layout.
        if (params.height != next) {
            params.height = next
            itemView.layoutParams = params
        }
    }

    private inner class CallbackBridge : ReplyBlockBinder.ReplyBlockHost {
        override fun onPendingApp(url: String) = callbacks.deleteItem(url)

        override fun onAppClicked(app: Part.McpAppPart) = callbacks.openImagePart(app)

        override fun onSelectText(text: String?) = callbacks.openLink(text)

        override fun onSendPrompt(
            text: String,
            selection: HtmlSelection?,
            type: PassiveAskType?,
        ) = callbacks.askPassive(text, selection, type)

        override fun onSelectIndex(blockId: String, index: Int) =
            callbacks.updateStatus(blockId, index)

        override fun onCardShown(filePath: String, filename: String, suffix: String) =
            callbacks.showTextDialog(filePath, filename, suffix)

        override fun onCardExposed(cardId: String, messageId: String, content: String?) =
            callbacks.shareContent(cardId, messageId, content)

        override fun onRequestAnswers(
            blockId: String,
            index: Int,
            parts: List<Part>,
            extra: String?,
            shouldSend: Boolean,
            keepInput: Boolean,
            onSent: (() -> Unit)?,
        ) = callbacks.resendWithParts(blockId, index, parts, extra, shouldSend, keepInput, onSent)

        override fun onReplyStarted(query: String, traceId: String) =
            callbacks.renameFile(query, traceId)

        override fun onRateLimitRetry() = callbacks.refresh()

        override fun onShareReply(blockId: String) = callbacks.cancelSend(blockId)

        /**
         * These getters return an empty string, false or a new default ModelThrottleInfo when no
         * reply is bound.
         */
        override fun getTraceId(): String = pendingReply?.traceId.orEmpty()

        override fun getModelName(): String? = pendingReply?.targetDeviceName

        override fun getHeaderText(): String = pendingReply?.headerIdentity.orEmpty()

        override fun getQuery(): String? = pendingReply?.statusDescription

        override fun isFullScreen(): Boolean = pendingReply?.isBlockPreparing == true

        override fun isLocked(): Boolean = pendingReply?.isLastAssistantBlock == true

        override fun isRunning(): Boolean = pendingReply?.isBlockRunning == true

        override fun getBlockId(): String = pendingReply?.query.orEmpty()

        override fun isCompact(): Boolean = pendingReply?.isAiAssistant == true

        override fun isQuotaLimited(): Boolean = pendingReply?.throttleStatusLoaded == true

        override fun getThrottleInfo(): PointsQuotaBean.ModelThrottleInfo =
            pendingReply?.modelThrottleInfo ?: PointsQuotaBean.ModelThrottleInfo()

        override fun onContentChanged() {
            // Does nothing unless a reply is bound.
            val pending = pendingReply ?: return
            callbacks.submitFeedback(pending.blockId, pending.reply.id)
        }

        override fun onRevealDone(replyId: String) {
            val pending = pendingReply ?: return
            // A completion for an id other than the currently bound reply does nothing, so one
            // from an earlier bind is ignored.
            if (pending.reply.id != replyId) return
            renderer.rebindPending()
            callbacks.editMessage(pending.blockId, replyId)
        }

        override fun onFileOpened(
            filePath: String,
            filename: String,
            suffix: String,
            title: String,
        ) = callbacks.reportMessage(filePath, filename, suffix, title, getTraceId())

        override fun isStreaming(): Boolean = pendingReply?.hasTrailingMainText == true

        /**
         * A null online flag counts as online; only an explicit false disables retry.
         */
        override fun canRetry(): Boolean = pendingReply?.targetDeviceOnline != false
    }
}
