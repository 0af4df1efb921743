/*
 * One page of messages, a has-more flag and the next-page cursor.
 */
package com.baidu.dumate.request

import com.baidu.dumate.conversation.model.domain.MessageInfo

data class PagedMessages(
    val items: List<MessageInfo>,
    val hasMore: Boolean,
    val nextCursor: String?,
)
