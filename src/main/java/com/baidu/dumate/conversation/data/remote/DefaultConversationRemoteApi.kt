/*
 * Routes every ConversationRemoteApi method to exactly one request or repository class and adds no
 * logic of its own. The object has no fields: each method builds a new instance of the request
 * class, calls one method on it, and returns that result unchanged. Any caching, retrying or error
 * handling therefore lives in those classes, and exceptions reach the caller untouched. Default
 * arguments declared on the interface, such as limit, cursor and the session params, still apply
 * when callers go through this object.
 */
package com.baidu.dumate.conversation.data.remote

import com.baidu.dumate.bean.PendingPermissionBean
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bean.SessionStatusItemBean
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.question.data.PendingQuestionBean
import com.baidu.dumate.conversation.question.data.QuestionActivityRequest
import com.baidu.dumate.conversation.question.data.QuestionActivityResponse
import com.baidu.dumate.conversation.question.data.QuestionListService
import com.baidu.dumate.conversation.question.data.QuestionReplyRequest
import com.baidu.dumate.request.BrowserSandboxRepository
import com.baidu.dumate.request.MessageFeedbackRequest
import com.baidu.dumate.request.PagedMessages
import com.baidu.dumate.request.PermissionRequest
import com.baidu.dumate.request.SessionCreator
import com.baidu.dumate.request.SessionDeleteRequest
import com.baidu.dumate.request.SessionMessageFetcher
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.request.SessionService
import com.baidu.dumate.request.SessionSidebarRepository
import com.baidu.dumate.request.TodoRequests
import com.baidu.dumate.request.UserConfigUpdateRequest

/** 默认实现：把各 *Request 类的方法包装起来，调用方不需要感知具体请求类。 */
object DefaultConversationRemoteApi : ConversationRemoteApi {

    /**
     * The raw map body goes to postPromptAsync, while the typed Params in the next method go to
     * sendPromptAsync on the same request class.
     */
    override suspend fun sendPromptRaw(conversationId: String, request: Map<String, Any?>, headers: Map<String, String>?): Any? =
        SessionPromptAsyncRequest().postPromptAsync(conversationId, request, headers)

    override suspend fun sendPromptAsync(sessionId: String, request: SessionPromptAsyncRequest.Params, headers: Map<String, String>?): Any? =
        SessionPromptAsyncRequest().sendPromptAsync(sessionId, request, headers)

    /**
     * Routed through requestViaWwsClient, unlike the other two prompt sends. The String it returns
     * is passed back as is, null included.
     */
    override suspend fun sendPromptAndGetId(conversationId: String, deviceId: String, promptBody: SessionPromptAsyncRequest.Params, idleTimeoutMs: String, headers: Map<String, String>?): String? =
        SessionPromptAsyncRequest().requestViaWwsClient(conversationId, deviceId, promptBody, idleTimeoutMs, headers)

    /**
     * The return type is non-null, unlike most reads here, so fetchSandboxPreview must always
     * yield a state value.
     */
    override suspend fun getSessionDetail(sessionId: String): BrowserSandboxRepository.SandboxPreviewState =
        BrowserSandboxRepository().fetchSandboxPreview(sessionId)

    /**
     * Forwards the title to createSessionForDevice. createSessionWithTitle below calls
     * SessionCreator.createSession with only the device id and directory.
     */
    override suspend fun createSession(deviceId: String, directory: String, title: String): SessionCreateBean? =
        SessionCreator().createSessionForDevice(deviceId, directory, title)

    override suspend fun createSessionWithTitle(deviceId: String, directory: String): SessionCreateBean? =
        SessionCreator().createSession(deviceId, directory)

    /**
     * The Boolean is whatever SessionService.sendSessionCommand returns for these three arguments,
     * passed in the same order.
     */
    override suspend fun isSessionArchived(conversationId: String, sessionId: String, content: String): Boolean =
        SessionService().sendSessionCommand(conversationId, sessionId, content)

    /**
     * Goes to UserConfigUpdateRequest.updateSiteAccessPermission instead of PermissionRequest,
     * unlike the other permission replies, and any result is dropped.
     */
    override suspend fun updatePermissionReply(reply: PermissionRequest.Reply) {
        UserConfigUpdateRequest().updateSiteAccessPermission(reply)
    }

    /**
     * This and the next four methods call PermissionRequest: with data, over the socket with data,
     * over the socket, a plain reply, and the per-session pending list. Each keeps the interface's
     * parameter order.
     */
    override suspend fun replyPermissionWithScope(sessionId: String, reply: PermissionRequest.Reply, data: Any, deviceId: String?): Any? =
        PermissionRequest().replyPermissionWithData(sessionId, reply, data, deviceId)

    /**
     * This expression body has no declared type, so it compiles only because
     * replyPermissionSocketWithData returns Unit to match the interface. The same holds for the
     * other Unit overrides written as expressions.
     */
    override suspend fun replyPermissionRemembered(conversationId: String, deviceId: String, reason: PermissionRequest.Reply, result: Any, data: String, content: String) =
        PermissionRequest().replyPermissionSocketWithData(conversationId, deviceId, reason, result, data, content)

    override suspend fun replyPermissionDetailed(sessionId: String, deviceId: String, reply: PermissionRequest.Reply, result: String?) =
        PermissionRequest().replyPermissionSocket(sessionId, deviceId, reply, result)

    override suspend fun sendPermissionReplyOnce(sessionId: String, reply: PermissionRequest.Reply): Any? =
        PermissionRequest().replyPermission(sessionId, reply)

    override suspend fun listPermissionsForSession(sessionId: String, deviceId: String?): List<PendingPermissionBean> =
        PermissionRequest().fetchPendingPermissions(sessionId, deviceId)

    override suspend fun listPendingPermissions(): List<PendingPermissionBean> =
        PermissionRequest().listPendingPermissions()

    /**
     * The block body drops whatever sendFeedback returns. submitMessageFeedback below uses
     * forwardFeedback and also passes the session and conversation ids.
     */
    override suspend fun submitFeedback(request: MessageFeedbackRequest.Body) {
        MessageFeedbackRequest().sendFeedback(request)
    }

    override suspend fun submitMessageFeedback(sessionId: String, request: MessageFeedbackRequest.Body, conversationId: String) =
        MessageFeedbackRequest().forwardFeedback(sessionId, request, conversationId)

    override suspend fun replyToQuestion(conversationId: String, reason: List<List<String>>): Any? =
        QuestionReplyRequest().submitReply(conversationId, reason)

    /**
     * forwardReply also receives the device id and the optional result string, which
     * replyToQuestion has no room for.
     */
    override suspend fun replyQuestionWithAnswers(conversationId: String, deviceId: String, reason: List<List<String>>, result: String?) =
        QuestionReplyRequest().forwardReply(conversationId, deviceId, reason, result)

    /**
     * method, limit and params pass straight to sendActivity. The variant below adds a device id
     * and an optional token and calls sendActivityViaWws.
     */
    override suspend fun fetchQuestionActivity(conversationId: String, reason: List<List<String>>, method: Int, limit: Int, params: String): QuestionActivityResponse? =
        QuestionActivityRequest().sendActivity(conversationId, reason, method, limit, params)

    override suspend fun fetchQuestionActivityDetailed(sessionId: String, deviceId: String, requestId: List<List<String>>, method: Int, requestIdList: Int, params: String, token: String?): QuestionActivityResponse? =
        QuestionActivityRequest().sendActivityViaWws(sessionId, deviceId, requestId, method, requestIdList, params, token)

    /**
     * Calls fetchQuestionsByDirectory with no arguments and may return null, unlike the
     * per-session list below, which must be non-null.
     */
    override suspend fun listPendingQuestions(): List<PendingQuestionBean>? =
        QuestionListService().fetchQuestionsByDirectory()

    override suspend fun listPendingQuestionsForSession(sessionId: String, deviceId: String): List<PendingQuestionBean> =
        QuestionListService().fetchPendingQuestions(sessionId, deviceId)

    override suspend fun listTodos(deviceId: String): List<TodoItemBean> =
        TodoRequests().fetchSessionTodos(deviceId)

    override suspend fun listTodosForSession(sessionId: String, deviceId: String, token: String?): List<TodoItemBean> =
        TodoRequests().fetchWwsTodos(sessionId, deviceId, token)

    override suspend fun fetchSessionStatuses(): Map<String, SessionStatusItemBean>? =
        SessionSidebarRepository().fetchSessionStatusMap()

    /**
     * Returns a plain nullable list that needs a device id. fetchSessionMessagesPaged below
     * returns a non-null PagedMessages via fetchSessionPage. In both, limit and cursor are
     * forwarded unchanged, null included.
     */
    override suspend fun fetchSessionMessagesViaWss(conversationId: String, deviceId: String, limit: Int?, cursor: String?): List<MessageInfo>? =
        SessionMessageFetcher().fetchRemoteMessages(conversationId, deviceId, limit, cursor)

    override suspend fun fetchSessionMessagesPaged(conversationId: String, limit: Int?, cursor: String?): PagedMessages =
        SessionMessageFetcher().fetchSessionPage(conversationId, limit, cursor)

    /**
     * params already holds defaultSessionParams() when the caller omitted it, so no default is
     * applied here.
     */
    override suspend fun listSessions(params: SessionSidebarRepository.SessionParams): List<SessionSidebarRepository.TypedSession> =
        SessionSidebarRepository().fetchWithFetcher(params)

    override suspend fun deleteSession(conversationId: String) {
        SessionDeleteRequest().deleteSession(conversationId)
    }

    /**
     * The Boolean is the result of SessionService.abortSession for this conversation.
     */
    override suspend fun isSessionBusy(conversationId: String): Boolean =
        SessionService().abortSession(conversationId)
}
