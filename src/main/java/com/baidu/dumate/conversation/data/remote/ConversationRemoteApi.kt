package com.baidu.dumate.conversation.data.remote

import com.baidu.dumate.bean.PendingPermissionBean
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bean.SessionStatusItemBean
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.question.data.PendingQuestionBean
import com.baidu.dumate.conversation.question.data.QuestionActivityResponse
import com.baidu.dumate.request.BrowserSandboxRepository
import com.baidu.dumate.request.MessageFeedbackRequest
import com.baidu.dumate.request.PagedMessages
import com.baidu.dumate.request.PermissionRequest
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.request.SessionSidebarRepository

/**
 * 会话相关的远程请求接口，默认实现见 [DefaultConversationRemoteApi]。
 */
interface ConversationRemoteApi {
    /**
     * The body is an untyped map rather than typed Params, and the returned value is untyped and
     * nullable.
     */
    suspend fun sendPromptRaw(
        conversationId: String,
        request: Map<String, Any?>,
        headers: Map<String, String>?
    ): Any?
    suspend fun sendPromptAsync(
        sessionId: String,
        request: SessionPromptAsyncRequest.Params,
        headers: Map<String, String>?
    ): Any?
    suspend fun sendPromptAndGetId(
        conversationId: String,
        deviceId: String,
        promptBody: SessionPromptAsyncRequest.Params,
        idleTimeoutMs: String,
        headers: Map<String, String>?
    ): String?
    suspend fun getSessionDetail(sessionId: String): BrowserSandboxRepository.SandboxPreviewState
    /**
     * Takes an explicit title. The two-argument createSessionWithTitle below has no title
     * parameter, and both may return null.
     */
    suspend fun createSession(
        deviceId: String,
        directory: String,
        title: String
    ): SessionCreateBean?
    suspend fun createSessionWithTitle(
        deviceId: String,
        directory: String
    ): SessionCreateBean?
    suspend fun isSessionArchived(
        conversationId: String,
        sessionId: String,
        content: String
    ): Boolean
    /**
     * This is the only permission-reply operation with no session, conversation or device id; it
     * carries just the reply.
     */
    suspend fun updatePermissionReply(reply: PermissionRequest.Reply)
    suspend fun replyPermissionWithScope(
        sessionId: String,
        reply: PermissionRequest.Reply,
        data: Any,
        deviceId: String?
    ): Any?
    suspend fun replyPermissionRemembered(
        conversationId: String,
        deviceId: String,
        reason: PermissionRequest.Reply,
        result: Any,
        data: String,
        content: String
    )
    suspend fun replyPermissionDetailed(
        sessionId: String,
        deviceId: String,
        reply: PermissionRequest.Reply,
        result: String?
    )
    suspend fun sendPermissionReplyOnce(
        sessionId: String,
        reply: PermissionRequest.Reply
    ): Any?
    suspend fun listPermissionsForSession(
        sessionId: String,
        deviceId: String?
    ): List<PendingPermissionBean>
    /**
     * Unscoped counterpart of listPermissionsForSession. Both return a non-null list, so an
     * implementation must report that nothing is pending with an empty list, not null.
     */
    suspend fun listPendingPermissions(): List<PendingPermissionBean>
    suspend fun submitFeedback(request: MessageFeedbackRequest.Body)
    suspend fun submitMessageFeedback(
        sessionId: String,
        request: MessageFeedbackRequest.Body,
        conversationId: String
    )
    /**
     * Answers travel as a list of string lists. The same shape is used by replyQuestionWithAnswers
     * and by both fetchQuestionActivity variants.
     */
    suspend fun replyToQuestion(conversationId: String, reason: List<List<String>>): Any?
    suspend fun replyQuestionWithAnswers(
        conversationId: String,
        deviceId: String,
        reason: List<List<String>>,
        result: String?
    )
    suspend fun fetchQuestionActivity(
        conversationId: String,
        reason: List<List<String>>,
        method: Int,
        limit: Int,
        params: String
    ): QuestionActivityResponse?
    suspend fun fetchQuestionActivityDetailed(
        sessionId: String,
        deviceId: String,
        requestId: List<List<String>>,
        method: Int,
        requestIdList: Int,
        params: String,
        token: String?
    ): QuestionActivityResponse?
    suspend fun listPendingQuestions(): List<PendingQuestionBean>?
    suspend fun listPendingQuestionsForSession(
        sessionId: String,
        deviceId: String
    ): List<PendingQuestionBean>
    /**
     * listTodos is keyed by device only, while listTodosForSession also takes a session id and an
     * optional token. Both must return a non-null list.
     */
    suspend fun listTodos(deviceId: String): List<TodoItemBean>
    suspend fun listTodosForSession(
        sessionId: String,
        deviceId: String,
        token: String?
    ): List<TodoItemBean>
    /**
     * Returns a map from string keys to status items, or null, so callers must handle both null
     * and empty.
     */
    suspend fun fetchSessionStatuses(): Map<String, SessionStatusItemBean>?
    suspend fun fetchSessionMessagesViaWss(
        conversationId: String,
        deviceId: String,
        limit: Int? = null,
        cursor: String? = null
    ): List<MessageInfo>?
    suspend fun fetchSessionMessagesPaged(
        conversationId: String,
        limit: Int? = null,
        cursor: String? = null
    ): PagedMessages
    /**
     * The default argument calls SessionSidebarRepository.defaultSessionParams() again on every
     * call that omits params. Overrides inherit this default, as they do the null defaults for
     * limit and cursor above, because Kotlin does not let overrides redeclare defaults.
     */
    suspend fun listSessions(
        params: SessionSidebarRepository.SessionParams = SessionSidebarRepository.defaultSessionParams()
    ): List<SessionSidebarRepository.TypedSession>
    suspend fun deleteSession(conversationId: String)
    suspend fun isSessionBusy(conversationId: String): Boolean
}
