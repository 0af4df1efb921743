package app.chat.intent

/**
 * Enter events differ by origin; message-based ones also name the starting block id.
 */
sealed interface IntentEvent {
    /** 从助手消息发起分享 */
    data class EnterFromAssistant(
        val sessionId: String,
        val assistantBlockId: String
    ) : IntentEvent
    /** 为发布 Moment 发起分享 */
    data class EnterForMoment(
        val sessionId: String,
        val assistantBlockId: String
    ) : IntentEvent
    /** 从用户消息发起分享 */
    data class EnterFromUser(
        val sessionId: String,
        val userBlockId: String
    ) : IntentEvent
    /** 从抽屉发起分享 */
    data class EnterFromDrawer(
        val sessionId: String
    ) : IntentEvent
    /** 切换单条消息的勾选状态 */
    data class ToggleItem(val blockId: String) : IntentEvent

    /**
     * These objects carry no payload, including the share and copy actions below.
     */
    data object ToggleSelectAll : IntentEvent
    data object PublishMoment : IntentEvent
    data object CopyLink : IntentEvent
    data object ShareMore : IntentEvent
    data object ShareWechat : IntentEvent
    /**
     * Timeline is its own event here, whereas ShareAction.ShareToWechat uses a timeline flag.
     */
    data object ShareWechatTimeline : IntentEvent
    /** 状态变化 */
    data object BlocksUpdated : IntentEvent
    /** 用户确认可读范围 */
    data class ShareScopeConfirmed(val readable: Boolean) : IntentEvent
    /** 用户关闭可读范围选择 */
    data object ShareScopeDismissed : IntentEvent
    /** 会话记录发生变化 */
    data class RecordChanged(val sessionId: String) : IntentEvent
    /** 消息已准备好 */
    data class MessagesReady(val sessionId: String,
                             val defaultSelectAll: Boolean) : IntentEvent

    data object Exit : IntentEvent
}
