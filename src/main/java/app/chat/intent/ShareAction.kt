/*
 * Lists the one-off results the share flow hands to the UI to carry out: close, publish a moment
 * with the chosen message groups, open system share, copy a link, send to WeChat, or show a toast
 * from a string resource.
 */
package app.chat.intent

import message2.ShareMessageGroup

sealed interface ShareAction {
    data object Closed : ShareAction
    data class PublishMoment(
        val sessionId: String,
        val messageGroups: kotlin.collections.List<ShareMessageGroup>,
        val sessionTitle: kotlin.String
    ) : ShareAction
    data class OpenSystemShare(
        val url: kotlin.String,
        val sessionTitle: kotlin.String
    ) : ShareAction
    data class CopyLink(
        val url: kotlin.String,
        val sessionTitle: kotlin.String
    ) : ShareAction
    data class ShareToWechat(
        val url: kotlin.String,
        val sessionTitle: kotlin.String,
        val timeline: Boolean
    ) : ShareAction
    data class ToastRes(
        val resId: Int,
    ) : ShareAction
}
