package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 待处理的权限请求
 *
 * @property id 权限请求的唯一标识符
 * @property sessionID 该请求所属的会话 ID
 * @property title 权限请求的标题/显示文本
 * @property type 权限类型/分类
 * @property tool 包含 callID 和 messageID 索引
 */
data class PendingPermissionBean(
    @SerializedName("id") val id: String,
    @SerializedName("sessionID") val sessionID: String,
    @SerializedName("permission") val permission: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("tool") val tool: ToolRef? = null,
    val receivedAt: Long = 0L,
) {
    /**
     * Shortcuts into tool. Both are null when the request has no tool reference.
     */
    val callID: String? get() = tool?.callID
    val messageID: String? get() = tool?.messageID

    /**
     * Only these two ids are read from the tool object. Any other keys in it are ignored.
     */
    data class ToolRef(
        @SerializedName("messageID") val messageID: String? = null,
        @SerializedName("callID") val callID: String? = null,
    )
}
