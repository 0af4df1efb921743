/*
 * Holds one block's message ids together with their share message type.
 */
package message2

import com.baidu.dumate.conversation.share.model.ShareMessageType

data class ShareMessageGroup(
    val blockId: String,
    val messageIds: List<String>,
    val type: ShareMessageType,
)
