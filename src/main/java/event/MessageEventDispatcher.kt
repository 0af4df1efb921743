/*
 * Routes each incoming OpencodeEvent to at most one handler, chosen by the session id the event
 * carries. Sessions add and remove handlers in a concurrent map, and dispatch looks up the id that
 * sessionIdOf extracts. Events with no id or no registered handler are logged and discarded. The
 * handler runs in the caller's coroutine, so dispatch suspends until it returns.
 */
package event

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * 事件路由分发器：按 sessionID 把 opencode 原始事件投递到对应 session 的 [EventHandler]。
 *
 * 各会话通过 sessionID 注册自己的 handler，dispatcher 根据事件中的 sessionID 精准路由。
 * 未注册的 sessionID 直接 drop。
 */
class MessageEventDispatcher {

    /** 单个 session 的事件消费回调。 */
    fun interface EventHandler {
        suspend fun handle(event: OpencodeEvent)
    }

    /**
     * Registering an id again replaces its earlier handler. The concurrent map lets register and
     * unregister run alongside dispatch without extra locking.
     */
    private val handlers = ConcurrentHashMap<String, EventHandler>()

    /** 注册当前会话的事件消费者。 */
    fun register(sessionId: String, handler: EventHandler) {
        handlers[sessionId] = handler
    }

    /** 解除注册。 */
    fun unregister(sessionId: String) {
        handlers.remove(sessionId)
    }

    /**
     * 按事件中的 sessionID 派发事件。找不到对应 handler 则丢弃（不往全局广播）。
     * Unknown 事件无 sessionID，直接丢弃。
     */
    suspend fun dispatch(event: OpencodeEvent) {
        val sessionId = sessionIdOf(event)
        // An empty id is dropped here too, so an empty key is never looked up.
        if (sessionId.isNullOrEmpty()) {
            // The type is printed only for Unknown; any other event with an empty id logs "null".
            AppLogger.i(TAG, "drop broadcast event type=${(event as? OpencodeEvent.Unknown)?.type}")
            return
        }
        // The handler is read once, so if unregister runs after this lookup, the event still goes
        // to the old handler.
        val handler = handlers[sessionId]
        if (handler == null) {
            AppLogger.i(TAG, "drop event for unregistered session=$sessionId type=${event::class.simpleName}")
            return
        }
        handler.handle(event)
    }

    /**
     * Because this when is an expression with no else branch, Kotlin requires it to cover every
     * subtype. Adding a new event type therefore fails to compile until it is mapped here.
     */
    fun sessionIdOf(event: OpencodeEvent): String? = when (event) {
        is OpencodeEvent.SessionIdle -> event.sessionID
        is OpencodeEvent.SessionUpdated -> event.sessionID
        is OpencodeEvent.SessionPreparing -> event.sessionID
        is OpencodeEvent.SessionRunning -> event.sessionID
        is OpencodeEvent.SessionError -> event.sessionID
        is OpencodeEvent.SessionDeleted -> event.sessionID
        is OpencodeEvent.MessageUpdated -> event.sessionID
        is OpencodeEvent.MessagePartUpdated -> event.sessionID
        is OpencodeEvent.MessagePartDelta -> event.sessionID
        is OpencodeEvent.QuestionAsked -> event.sessionID
        is OpencodeEvent.QuestionRefresh -> event.sessionID
        is OpencodeEvent.QuestionDeadlineUpdated -> event.sessionID
        is OpencodeEvent.PermissionUpdated -> event.sessionID
        is OpencodeEvent.PermissionRefresh -> event.sessionID
        is OpencodeEvent.TodoUpdated -> event.sessionID
        is OpencodeEvent.BrowserSandboxReplied -> event.sessionID
        is OpencodeEvent.Unknown -> null
    }

    fun clear() {
        // Drops every registration; events are discarded until sessions register again.
        handlers.clear()
    }

    companion object {
        private const val TAG = "MessageEventDispatcher"
    }
}
