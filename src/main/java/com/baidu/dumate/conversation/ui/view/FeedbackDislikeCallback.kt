/*
 * Callback run when the dislike dialog closes. When dislike is true, it withdraws any earlier
 * like, records the dislike in the panel's map, reports it to analytics and submits it with the
 * chosen tags and comment. It then updates the adapter, the panel and the caller's state.
 * Otherwise it restores whatever rating the message had before the dialog opened.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.view.NativeChatPanel.FeedbackType
import com.baidu.dumate.request.MessageFeedbackRequest
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager

internal class FeedbackDislikeCallback(
    private val previousState: FeedbackType?,
    private val vm: ChatViewModel,
    private val messageId: String,
    private val panel: NativeChatPanel,
    private val traceId: String,
    private val sessionId: String,
    private val updateState: (Boolean?) -> Unit,
) : (List<String>, String?, Boolean) -> Unit {
    override fun invoke(tags: List<String>, comment: String?, dislike: Boolean) {
        if (dislike) {
            // A prior like is cancelled before the thumbs-down is added, so the two requests are
            // sent in that order.
            if (previousState == FeedbackType.LIKE) {
                vm.submitFeedback(messageId, MessageFeedbackRequest.Rating.THUMBS_UP, MessageFeedbackRequest.ActionType.CANCEL)
            }
            panel.feedbackMap[messageId] = FeedbackType.DISLIKE
            DumateUbcManager.reportReplyFeedback("dislike", traceId)
            // An empty tag list is sent as null; the comment is passed as given, null included.
            vm.submitFeedback(
                messageId,
                MessageFeedbackRequest.Rating.THUMBS_DOWN,
                MessageFeedbackRequest.ActionType.ADD,
                tags = if (tags.isNotEmpty()) tags else null,
                text = comment,
            )
            panel.chatAdapter.setFeedbackState(messageId, false)
            panel.handleFeedbackResult(sessionId, messageId, false)
            updateState(false)
            ToastUtils.showText("感谢反馈")
        } else {
            // Restore the previous state: true = liked, false = disliked, null = none
            val resolved = when (previousState) {
                FeedbackType.LIKE -> true
                FeedbackType.DISLIKE -> false
                null -> null
            }
            panel.chatAdapter.setFeedbackState(messageId, resolved)
            updateState(resolved)
        }
    }
}
