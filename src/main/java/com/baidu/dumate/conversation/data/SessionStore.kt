package com.baidu.dumate.conversation.data

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import com.baidu.dumate.conversation.data.local.TodoRepository
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role
import app.conversation.parser.OpencodeEventParser
import app.sandbox.SessionEvent
import com.baidu.dumate.conversation.data.reducer.ReducerInput
import com.baidu.dumate.conversation.data.reducer.SessionEventReducer
import com.baidu.dumate.conversation.data.reducer.SideEffect
import com.baidu.dumate.conversation.data.remote.DefaultConversationRemoteApi
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.request.BrowserSandboxRepository
import com.baidu.dumate.request.PagedMessages
import com.baidu.dumate.request.TodoRequests
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * As a data class it compares the two collections by value. Example: an assistant message in
 * liveById, absent from loadedIds, with completedAt set yields false; a user message in the same
 * position yields true.
 */
private data class SessionStore_UnloadedLiveFilter(private val liveById: Map<String, MessageInfo>,
                                                   private val loadedIds: HashSet<String>) {
    // Live messages that are not loaded yet; non-user messages only while they have no result.
    operator fun invoke(it: MessageInfo): Boolean =
        liveById.containsKey(it.id) && !loadedIds.contains(it.id) && (it.role == Role.USER || it.completedAt == null)
}

private object SessionStore_MessageIdSelector {
    operator fun invoke(it: MessageInfo): String = it.id
}

/**
 * Natural String order, so ids compare character by character: "m10" sorts before "m9".
 */
private object SessionStore_MessageIdComparator : Comparator<MessageInfo> {
    override fun compare(a: MessageInfo, b: MessageInfo): Int = compareValues(a.id, b.id)
}

/**
 * Only the trailing content-type segment of the key decides the result; the message and part ids
 * are ignored.
 */
private object SessionStore_ContentTypeSelector {
    operator fun invoke(key: String): String =
        if (SessionStore.CoalesceKey.parse(key).isReasoning) "reasoning" else "text"
}

private object SessionStore_PartTextSelector {
    operator fun invoke(it: Part.TextPart): CharSequence = it.text
}

/**
 * Plain concatenation: an empty string on either side returns the other unchanged.
 */
private object SessionStore_AppendStrings {
    operator fun invoke(a: String, b: String): String = a + b
}

private object SessionStore_JoinStrings {
    operator fun invoke(a: String, b: String): String = a + b
}

/**
 * 本地会话运行时状态中枢。
 *
 * SessionStore 维护会话内的消息与待办状态。
 */
class SessionStore(val sessionId: String, private val todoRepository: TodoRepository,
                   private val getThrottleCheck: suspend (Boolean) -> PointsQuotaBean.ModelThrottleInfo?,
                   private val uiState: MutableStateFlow<SessionState>) {

    /** Key of a streamed text or reasoning part: message id, part id and the content type. */
    class CoalesceKey(val isReasoning: Boolean) {
        companion object {
            fun parse(key: String): CoalesceKey = CoalesceKey(key.substringAfterLast('\u001F') == "reasoning")
        }
    }

    /**
     * Read-only view of the shared flow, so writes made by other holders of uiState show here too.
     */
    val state: StateFlow<SessionState> get() = uiState
    /**
     * With extraBufferCapacity 16, emit does not suspend while fewer than 16 values wait for slow
     * collectors. With no subscribers and no replay, emitted values are dropped.
     */
    val events = MutableSharedFlow<OpencodeEvent.QuestionAsked>(extraBufferCapacity = 16)
    val permissionEvents = MutableSharedFlow<OpencodeEvent.PermissionUpdated>(extraBufferCapacity = 16)
    val updates = MutableSharedFlow<SessionEvent>(extraBufferCapacity = 16)

    /** Reduces the event into the state, then runs the side effects the reducer described. */
    suspend fun processEvent(event: OpencodeEvent) {
        // The reducer sees the state as it is at this moment together with this store's sessionId.
        val output = SessionEventReducer.reduce(ReducerInput(uiState.value, event, sessionId))
        // The reduced state is in place before any effect runs, so deltas and refreshes start from
        // it.
        uiState.value = output.state
        // Effects run one after another in the reducer's order. A suspending emit or network
        // refresh delays the effects after it.
        output.sideEffects.forEach { effect ->
            when (effect) {
                is SideEffect.SubmitTextDelta -> uiState.update {
                    // The final false routes the delta into a text part; the reasoning branch
                    // passes true.
                    SessionEventReducer.applyDelta(it, effect.sessionID, effect.messageID, effect.partID, effect.delta, false)
                }
                is SideEffect.SubmitReasoningDelta -> uiState.update {
                    SessionEventReducer.applyDelta(it, effect.sessionID, effect.messageID, effect.partID, effect.delta, true)
                }
                is SideEffect.EmitQuestion -> events.emit(effect.event)
                is SideEffect.EmitPermission -> permissionEvents.emit(effect.event)
                is SideEffect.CloseDialog -> updates.emit(SessionEvent(effect.sessionID, effect.dialogType))
                // These refreshes are network calls, so processEvent does not return until they
                // finish.
                SideEffect.RefreshTodos -> refreshTodos()
                SideEffect.RefreshQuestions -> refreshQuestions()
                SideEffect.RefreshPermissions -> refreshPermissions()
                // Both effects are accepted and do nothing in this store.
                SideEffect.FlushCoalescers, is SideEffect.SyncAutoModelLevel -> Unit
            }
        }
    }

    suspend fun refreshMessages() {
        // A page fetched while events changed the messages may be behind them: it is fetched again.
        var page: PagedMessages
        // The message list is compared by reference. Any replacement of the list during the fetch,
        // even one with equal content, causes a refetch, and the loop runs for as long as events
        // keep arriving during each fetch.
        do {
            val before = uiState.value.messages
            page = DefaultConversationRemoteApi.fetchSessionMessagesPaged(sessionId)
        } while (uiState.value.messages !== before)
        // Local user messages the server does not list yet stay at the end: each user message new to the list
        // stands for the oldest of them, as its event would.
        uiState.update { current ->
            val knownIds = current.messages.mapTo(HashSet()) { it.id }
            // Example: the state holds local_user_a and local_user_b, and the page has one user
            // message whose id the state did not know. Drop(1) removes local_user_a, so only
            // local_user_b is appended after the page.
            val local = current.messages.filter { it.id.startsWith("local_user_") }.drop(page.items.count { it.role == Role.USER && it.id !in knownIds })
            // Server items replace every non-local message. messagesComplete is the inverse of
            // page.hasMore.
            current.copy(
                messages = page.items + local,
                messagesFirstFetchDone = true,
                historyLoadStarted = true,
                messagesComplete = !page.hasMore,
                messagesNextCursor = page.nextCursor,
            )
        }
    }

    suspend fun refreshStatus() {
        // A null status map, a missing session or an unlisted type string all end up as IDLE.
        val type = DefaultConversationRemoteApi.fetchSessionStatuses()?.get(sessionId)?.type
        uiState.update {
            it.copy(status = when (type) {
                "busy", "running" -> SessionStatus.RUNNING
                "preparing" -> SessionStatus.PREPARING
                else -> SessionStatus.IDLE
            })
        }
    }

    /** The cloud browser running in the session, as its detail says (shown above the input), or none. */
    suspend fun refreshSandboxPreview() {
        val detail = DefaultConversationRemoteApi.getSessionDetail(sessionId)
        // Any detail other than Active, including null, clears the preview to null.
        uiState.update { it.copy(browserSandboxPreview = (detail as? BrowserSandboxRepository.SandboxPreviewState.Active)?.preview) }
    }

    suspend fun refreshTodos() {
        val todos = TodoRequests().fetchSessionTodos(sessionId)
        // The flag is set after every fetch, not only the first.
        uiState.update { it.copy(todos = todos, todosFirstFetchDone = true) }
    }

    private suspend fun refreshQuestions() {
        // orEmpty turns a null answer into an empty list, which clears every pending question for
        // this session.
        val pending = DefaultConversationRemoteApi.listPendingQuestions().orEmpty().filter { it.sessionID == sessionId }
        uiState.update { it.copy(pendingQuestions = pending) }
    }

    /** A reopened task: each question its agent still waits on is taken as asked (not as a repeat), so the question sheet shows it. */
    suspend fun askPendingQuestions() {
        refreshQuestions()
        // The active id is cleared first, so the reducer finds no active question when each
        // replayed event arrives.
        uiState.update { it.copy(activeQuestionPartId = null) }
        // Iterates the list read after the refresh, so a RefreshQuestions effect raised during
        // replay does not change this loop. Each question is serialised with Gson into a
        // question.asked event and parsed back, and anything the parser returns as null is
        // skipped.
        uiState.value.pendingQuestions.forEach { q ->
            OpencodeEventParser.parseEvent("""{"type":"question.asked","properties":${Gson().toJson(q)}}""")?.let { processEvent(it) }
        }
    }

    private suspend fun refreshPermissions() {
        val pending = DefaultConversationRemoteApi.listPendingPermissions().filter { it.sessionID == sessionId }
        uiState.update { it.copy(pendingPermissions = pending) }
    }

    /**
     * Alias: the state refresh covers only the status.
     */
    suspend fun refreshState() = refreshStatus()

    /**
     * Alias: syncing means refetching the messages.
     */
    suspend fun syncState() = refreshMessages()

    internal fun setSseConnected(connected: Boolean) = uiState.update { it.copy(sseConnected = connected) }

    internal fun markKnownRunning() = uiState.update { it.copy(knownRunningPending = true) }

    /** The user's message shows at once, before the server echoes it. */
    internal fun addLocalUserMessage(message: MessageInfo) = uiState.update {
        // The message is appended at the end. The reset flags make the store wait for a new run,
        // with the status PREPARING.
        it.copy(messages = it.messages + message, status = SessionStatus.PREPARING, error = null, runTerminalReceived = false)
    }

    internal fun markSendFailed(error: String?) = uiState.update { it.copy(status = SessionStatus.ERROR, error = error) }

    internal fun updateQuestionDraft(requestID: String, answers: List<List<String>>, index: Int) = uiState.update {
        // Leaves the state unchanged when there is no timing or it belongs to another request.
        val timing = it.questionTiming?.takeIf { t -> t.requestId == requestID } ?: return@update it
        it.copy(questionTiming = timing.copy(currentIndex = index, draftAnswers = answers))
    }

    /**
     * Each of the three fields is cleared only where it matches requestID; other questions stay
     * untouched.
     */
    internal fun questionReplied(requestID: String) = uiState.update {
        it.copy(
            pendingQuestions = it.pendingQuestions.filter { q -> q.id != requestID },
            activeQuestionPartId = it.activeQuestionPartId.takeIf { id -> id != requestID },
            questionTiming = it.questionTiming?.takeIf { t -> t.requestId != requestID },
        )
    }

    internal fun permissionReplied(requestID: String) = uiState.update {
        it.copy(pendingPermissions = it.pendingPermissions.filter { p -> p.id != requestID })
    }

    /**
     * The result comes from a Deferred created elsewhere. await suspends until it completes and
     * rethrows any exception it failed with.
     */
    class AwaitThrottleInfo(private val throttleDeferred: Deferred<PointsQuotaBean.ModelThrottleInfo?>) {
        suspend operator fun invoke(): PointsQuotaBean.ModelThrottleInfo? = throttleDeferred.await()
    }

    inner class EnableRateLimitTimer {
        suspend operator fun invoke() {
            // Any Throwable from getThrottleCheck is caught and logged with its message, and the
            // returned info is discarded.
            runCatching { getThrottleCheck(true) }.exceptionOrNull()?.let {
                AppLogger.log("SessionStore", "rate limit enableTimer failed: ${it.message}")
            }
        }
    }

    /**
     * Saves the list captured at construction, not the current state.
     */
    inner class CacheMessages(private val toCache: List<MessageInfo>) {
        suspend operator fun invoke() {
            DispatchLocalStore.saveMessages(sessionId, toCache)
        }
    }

    /**
     * Reads the messages when invoked, so it saves whatever the state holds at that moment.
     */
    inner class CacheCurrentMessages {
        suspend operator fun invoke() {
            DispatchLocalStore.saveMessages(sessionId, uiState.value.messages)
        }
    }

    inner class SaveMessages(private val messages: List<MessageInfo>) {
        suspend operator fun invoke() {
            DispatchLocalStore.saveMessages(sessionId, messages)
        }
    }

    /**
     * The map goes unchanged to the repository under this store's sessionId.
     */
    inner class SaveTodoProgress(private val progress: Map<String, List<TodoItemBean>>) {
        suspend operator fun invoke() {
            todoRepository.saveTodos(sessionId, progress)
        }
    }

    inner class RefreshState {
        suspend operator fun invoke() {
            refreshState()
        }
    }

    inner class SyncState {
        suspend operator fun invoke() {
            syncState()
        }
    }
}
