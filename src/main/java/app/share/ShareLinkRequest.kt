package app.share

import message2.ShareMessageGroup

/**
 * 生成分享链接所需的会话与选择信息。
 */
data class ShareLinkRequest(
    val sessionId: String,
    val title: String,
    val messageGroups: List<ShareMessageGroup>,
    val enableWss: Boolean,
    val targetDeviceId: String?,
    val directory: String?,
    val readable: Boolean
)
