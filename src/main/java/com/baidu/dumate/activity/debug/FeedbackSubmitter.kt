/*
 * Applies a thumbs-down choice for one message once the caller passes the tags, the comment and
 * whether it was confirmed. On confirm, it withdraws a previous like, records DISLIKE locally,
 * sends the thumbs-down and updates the adapter and caller. Without confirmation, it only restores
 * the adapter to the earlier state.
 */
package com.baidu.dumate.activity.debug

import com.baidu.dumate.request.MessageFeedbackRequest
import com.baidu.tzeditor.base.utils.ToastUtils

internal class FeedbackSubmitter(
    private val previousState: NativeChatTestActivity.FeedbackType?,
    private val activity: NativeChatTestActivity,
    private val messageId: String,
    private val updateState: (Boolean) -> Unit
) : (List<String>, String?, Boolean) -> Unit {

    override fun invoke(tags: List<String>, comment: String?, confirmed: Boolean) {
        // 确认时提交点踩反馈，并撤销之前的点赞
        if (confirmed) {
            // An earlier like is cancelled before the dislike is added; a previous DISLIKE or a
            // null state sends no cancel.
            if (previousState == NativeChatTestActivity.FeedbackType.LIKE) {
                activity.viewModel.submitFeedback(
                    messageId,
                    MessageFeedbackRequest.Rating.THUMBS_UP,
                    MessageFeedbackRequest.ActionType.CANCEL
                )
            }
            activity.feedbackStates[messageId] = NativeChatTestActivity.FeedbackType.DISLIKE
            // Empty tags are sent as null rather than as an empty list.
            activity.viewModel.submitFeedback(
                messageId,
                MessageFeedbackRequest.Rating.THUMBS_DOWN,
                MessageFeedbackRequest.ActionType.ADD,
                tags.ifEmpty { null },
                comment
            )
            // false marks the message as disliked in the adapter, matching the mapping used in the
            // dismiss branch below.
            activity.messageAdapter.setFeedback(messageId, false)
            updateState(false)
            ToastUtils.show("感谢反馈")
        } else {
            // Dismissing without confirming restores this message's previous feedback in the adapter.
            activity.messageAdapter.setFeedback(
                messageId,
                when (previousState) {
                    NativeChatTestActivity.FeedbackType.LIKE -> true
                    NativeChatTestActivity.FeedbackType.DISLIKE -> false
                    else -> null
                }
            )
        }
    }
}
