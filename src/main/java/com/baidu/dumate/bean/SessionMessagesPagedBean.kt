/*
 * One page of session messages, plus the cursor needed to request the next page.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 会话消息分页响应（/session/messages?paginated=true）
 */
data class SessionMessagesPagedBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    /**
     * hasMore defaults to false and nextCursor to null, so a response without these keys reads as
     * the last page.
     */
    data class Result(
        @SerializedName("messages") val messages: List<MessageWrapper>? = null,
        @SerializedName("hasMore") val hasMore: Boolean = false,
        @SerializedName("nextCursor") val nextCursor: String? = null
    )
}
