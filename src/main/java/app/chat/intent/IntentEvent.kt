/*
 * Defines the closed set of inputs to the share flow: entry points that carry a session id and
 * sometimes a starting block id, selection toggles, taps on share channels, results of the
 * readable-scope dialog, data-change notices, and exit.
 */
package app.chat.intent

/**
 * Because the interface is sealed, a when over an IntentEvent can cover every case without an else
 * branch.
 */
sealed interface IntentEvent {
    /** 从助手消息发起分享 */
    data class EnterFromAssistantEvent(
        val sessionId: String,
        val assistantBlockId: String
    ) : IntentEvent
    /** 为发布 Moment 发起分享 */
    data class EnterForMomentEvent(
        val sessionId: String,
        val assistantBlockId: String
    ) : IntentEvent
    /** 从用户消息发起分享 */
    data class EnterFromUserEvent(
        val sessionId: String,
        val userBlockId: String
    ) : IntentEvent
    /** 从抽屉发起分享 */
    data class EnterFromDrawerEvent(
        val sessionId: String
    ) : IntentEvent
    /** 切换单条消息的勾选状态 */
    data class ToggleItemEvent(val blockId: String) : IntentEvent

    /**
     * Events that carry no data are data objects, so one instance serves every dispatch and
     * equality is by type alone.
     */
    data object ToggleSelectAllEvent : IntentEvent
    data object PublishMomentEvent : IntentEvent
    data object CopyLinkEvent : IntentEvent
    data object ShareMoreEvent : IntentEvent
    data object ShareWechatEvent : IntentEvent
    data object ShareWechatTimelineEvent : IntentEvent
    /** 状态变化 */
    data object BlocksUpdatedEvent : IntentEvent
    /** 用户确认可读范围 */
    data class ShareScopeConfirmedEvent(val readable: Boolean) : IntentEvent
    /** 用户关闭可读范围选择 */
    data object ShareScopeDismissedEvent : IntentEvent
    /** 会话记录发生变化 */
    data class RecordChangedEvent(val sessionId: String) : IntentEvent
    /** 消息已准备好 */
    data class MessagesReadyEvent(val sessionId: String,
                             val defaultSelectAll: Boolean) : IntentEvent

    data object ExitEvent : IntentEvent
}
