package message2

import com.baidu.dumate.conversation.share.model.ShareMessageType

/** Share entry for a block, with its message ids and creation time. */
data class ShareMessageItem(
    val blockId: String,
    val messageIds: List<String>,
    val type: ShareMessageType,
    val createdAt: Long,
)
