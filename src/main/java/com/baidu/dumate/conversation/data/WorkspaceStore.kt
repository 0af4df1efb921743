/*
 * Keeps the chat workspace in one MutableStateFlow: the session list, the selected session id, the
 * connection status and the target device settings. Each session id gets one SessionStore, made
 * lazily by storeFor. Events from the remote stream pass through eventQueue, which uses
 * sessionIdOf to hand each one to its session's store. bindTransport runs a single event-stream
 * job with a heartbeat watchdog, and the end of that job marks every store disconnected.
 * sendPrompt builds the prompt, creates a session when none is active, binds the transport, adds a
 * local user message and sends it. Auth changes reset the stores when the account changes, then
 * restart the transport and reload the list.
 */
package com.baidu.dumate.conversation.data

import app.sandbox.SessionEvent
import app.sandbox.SessionInfo
import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.data.local.TodoRepository
import com.baidu.dumate.conversation.data.remote.ApiPromptSender
import com.baidu.dumate.conversation.data.remote.ConversationRemoteApi
import com.baidu.dumate.conversation.data.remote.DefaultConversationRemoteApi
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.HtmlSelection
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.conversation.send.PromptRequestMetadata
import com.baidu.dumate.conversation.send.PromptSender
import com.baidu.dumate.conversation.send.PromptState
import com.baidu.dumate.conversation.send.Transport
import com.baidu.dumate.conversation.send.TypedPromptInput
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.request.MessageFeedbackRequest
import com.baidu.dumate.request.PermissionRequest
import com.baidu.dumate.request.QuestionReplyRequest
import com.baidu.dumate.request.SessionCreator
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * What DuMateApplication.workspaceDependencies() hands every workspace: the remote API and the
 * todo store.
 */
class WorkspaceDependencies(
    val remoteApi: ConversationRemoteApi = DefaultConversationRemoteApi,
    val todoRepository: TodoRepository,
)

/**
 * 会话工作区：会话列表、当前会话、SSE 事件流与各会话的 [SessionStore]。
 */
class WorkspaceStore(private val scope: CoroutineScope, private val dependencies: WorkspaceDependencies) {

    /**
     * bindTransport is what sets CONNECTING here; sendPrompt and reconnect compare against
     * CONNECTED to decide whether to reconnect or to mark stores disconnected.
     */
    enum class ConnectionStatus { IDLE, CONNECTING, CONNECTED, ERROR }

    /**
     * An immutable snapshot: every change goes through state.update with copy, so collectors
     * always receive a whole new value. targetDeviceOnline has three states: true, false and
     * unknown (null).
     */
    data class WorkspaceState(
        val activeSessionId: String? = null,
        val sessions: List<SessionInfo> = emptyList(),
        val connectionStatus: ConnectionStatus = ConnectionStatus.IDLE,
        val enableWss: Boolean = false,
        val targetDeviceId: String? = null,
        val targetDeviceName: String? = null,
        val directory: String? = null,
        val targetDeviceOnline: Boolean? = null,
    ) {
        /** Unknown (null) counts as neither online nor offline. */
        val isTargetDeviceOnline: Boolean get() = targetDeviceOnline == true
        val isTargetDeviceOffline: Boolean get() = targetDeviceOnline == false

        fun isEnableWss(): Boolean = enableWss
    }

    /**
     * createTransport reads enableWss, targetDeviceId and directory from here at the moment of a
     * send, so device changes affect the next send only.
     */
    val state = MutableStateFlow(WorkspaceState())
    /**
     * Keyed by session id. storeFor fills it, handleSessionDeleted removes one entry and resetAll
     * empties it.
     */
    internal val sessionStores = mutableMapOf<String, SessionStore>()
    /**
     * Null when no session is selected or no store exists for the selected id. selectSession and
     * sendPrompt create the store before they set the id.
     */
    val activeStore: SessionStore? get() = state.value.activeSessionId?.let { sessionStores[it] }

    /**
     * With no replay, a value emitted while nothing collects is dropped. The extra buffer of 16
     * lets emitters get ahead of a slow collector by up to 16 values before emit suspends.
     */
    internal val questionEvents = MutableSharedFlow<OpencodeEvent.QuestionAsked>(extraBufferCapacity = 16)
    internal val permissionUpdates = MutableSharedFlow<OpencodeEvent.PermissionUpdated>(extraBufferCapacity = 16)
    internal val sessionEvents = MutableSharedFlow<SessionEvent>(extraBufferCapacity = 16)
    /**
     * Only one pending signal fits. With the default overflow policy a second emit suspends until
     * a collector takes the first, and tryEmit returns false instead.
     */
    internal val reconcileSignal = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    internal val reconnectSignal = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val questionEventsShared: SharedFlow<OpencodeEvent.QuestionAsked> = questionEvents.asSharedFlow()
    val permissionEventsShared: SharedFlow<OpencodeEvent.PermissionUpdated> = permissionUpdates.asSharedFlow()
    val sessionEventsShared: SharedFlow<SessionEvent> = sessionEvents.asSharedFlow()

    /**
     * Each new value from StateKeyMapFlow(state) cancels the previous inner flow and starts
     * SelectedSessionFlowLambda for the new id. Eagerly starts collecting in scope at once, and
     * SessionState() is shown until the first emission.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val sessionState: StateFlow<SessionState> = StateKeyMapFlow(state)
        .flatMapLatest { id -> flow { SelectedSessionFlowLambda(this@WorkspaceStore)(this, id) } }
        .stateIn(scope, SharingStarted.Eagerly, SessionState())
    val sessionList: Flow<List<SessionInfo>> = StateListMapFlow(state)

    /** Events of every session, batched before they reach the session they belong to. */
    internal val eventQueue = WorkspaceEventQueue(scope) { event -> sessionStores[sessionIdOf(event)]?.processEvent(event) }

    /**
     * buildPrompt and sendTyped are both called through this in sendPrompt, on top of the
     * workspace's remote API.
     */
    private val promptSender = PromptSender(ApiPromptSender(dependencies.remoteApi))
    /**
     * The transport passed to bindTransport last. It is replaced even while a stream is already
     * open.
     */
    private var transport: Transport? = null
    /**
     * The single event-stream job. bindTransport does nothing more while this is active, and
     * resumeTransport with forceReconnect cancels it and clears it.
     */
    private var eventJob: Job? = null
    private var statusPolling = false
    /**
     * Used by getDirectory only while the state has no directory.
     */
    private var pendingDirectory: String? = null
    /** The project a new session is created in (the chat opened from a project page); null: none. */
    var projectId: String? = null
    /**
     * This class only ever assigns true here: when the stream ends or when status polling is
     * turned off.
     */
    internal var wasDisconnected = false
        private set
    /** The signed-in account whose sessions the workspace holds; "" while none. */
    private var account = ""

    init {
        // The companion field is @Volatile, so getCurrentStore on any thread sees the store
        // created last.
        currentStore = this
        // This runs for the lifetime of scope. Every reconnectSignal value goes to
        // ReconnectCollector.
        scope.launch { reconnectSignal.collect(ReconnectCollector(this@WorkspaceStore)) }
    }

    /**
     * The state directory wins. For example, with directory null and pendingDirectory "x", the
     * result is "x".
     */
    fun getDirectory(): String? = state.value.directory ?: pendingDirectory

    // region transport

    internal fun createTransport(): Transport {
        val current = state.value
        val deviceId = current.targetDeviceId
        // Both conditions are needed. For example, enableWss true with a targetDeviceId of ""
        // still gives CloudHttp.
        return if (current.enableWss && !deviceId.isNullOrEmpty()) {
            Transport.RemoteWss(deviceId, current.directory)
        } else {
            Transport.CloudHttp
        }
    }

    /** Binds the transport and opens the /event stream once; a new binding keeps an open stream. */
    internal fun bindTransport(transport: Transport) {
        this.transport = transport
        if (eventJob?.isActive == true) return
        state.update { it.copy(connectionStatus = ConnectionStatus.CONNECTING) }
        eventJob = scope.launch {
            // The stream collector writes the time of its last event here and the watchdog reads
            // it. An AtomicLong shares the value between the two child coroutines.
            val lastEventAtMs = AtomicLong(System.currentTimeMillis())
            val stream = launch { RemoteEventCollector(lastEventAtMs, this@WorkspaceStore).collect() }
            // The watchdog ends a stream that went quiet; the next resumeTransport opens a new one.
            val watchdog = launch { HeartbeatWatchdog(lastEventAtMs, stream, this@WorkspaceStore)(this) }
            // If eventJob is cancelled, join throws and the lines below never run. That is why
            // resumeTransport records the disconnect itself.
            stream.join()
            // Stops the watchdog so it does not outlive the stream it guards.
            watchdog.cancel()
            setEventConnected(false)
        }
    }

    fun prewarmEventConnection(reason: String) {
        // Only asks LoginManager for a valid token. PrewarmCallback carries the reason and this
        // store for when the answer arrives.
        LoginManager.ensureValidToken(PrewarmCallback(reason, this))
    }

    /**
     * Without forceReconnect, an open eventJob is left running and only the token check runs
     * again.
     */
    fun resumeTransport(reason: String, forceReconnect: Boolean = false) {
        if (forceReconnect) {
            // The cancelled stream never reaches its own end: its end is recorded here, so the next connect fetches the session again.
            if (eventJob?.isActive == true) setEventConnected(false)
            eventJob?.cancel()
            // Clearing the field means bindTransport's isActive check no longer sees the cancelled
            // job, so the next bind opens a new stream.
            eventJob = null
        }
        prewarmEventConnection(reason)
    }

    internal fun setEventConnected(connected: Boolean) {
        if (!connected) wasDisconnected = true
        // Only stores that exist now are told. A store made later starts from its own initial
        // state.
        sessionStores.values.forEach { store -> store.setSseConnected(connected) }
    }

    internal fun setStatusPolling(enabled: Boolean) {
        if (!enabled) wasDisconnected = true
        statusPolling = enabled
    }

    fun startStatusPoll() = setStatusPolling(true)

    fun stopStatusPoll() = setStatusPolling(false)

    // endregion

    // region sessions

    private fun storeFor(sessionId: String): SessionStore = sessionStores.getOrPut(sessionId) {
        // getOrPut makes this block run once per id, so the three collectors below are launched
        // only once per session. The initial state holds a SessionInfo with nothing but the id.
        SessionStore(
            sessionId,
            dependencies.todoRepository,
            { force -> fetchThrottle(force) },
            MutableStateFlow(SessionState(session = SessionInfo(id = sessionId))),
        ).also { store ->
            scope.launch { CollectEventsLambda(store, this@WorkspaceStore)() }
            scope.launch { CollectPermissionsLambda(store, this@WorkspaceStore)() }
            scope.launch { CollectStatusLambda(store, this@WorkspaceStore)() }
        }
    }

    /**
     * Answers from the active session's state, whichever store asks. It falls back to a default
     * ModelThrottleInfo when there is no active store or the store has no value.
     */
    suspend fun fetchThrottle(force: Boolean): PointsQuotaBean.ModelThrottleInfo =
        activeStore?.state?.value?.modelThrottleInfo ?: PointsQuotaBean.ModelThrottleInfo()

    suspend fun selectSession(sessionId: String, knownRunning: Boolean = false) {
        // The store is created before the id is switched, so activeStore is not null as soon as
        // the update lands.
        val store = storeFor(sessionId)
        state.update { it.copy(activeSessionId = sessionId) }
        // Marked before the reconcile below, so the history fetch starts with the session already
        // known to be running.
        if (knownRunning) store.markKnownRunning()
        reconcileSession(store, forceLoadHistory = true)
        store.refreshSandboxPreview()
        store.askPendingQuestions()
    }

    suspend fun reconcileSession(store: SessionStore, forceLoadHistory: Boolean) {
        if (forceLoadHistory || !store.state.value.messagesFirstFetchDone) store.refreshMessages()
        store.refreshTodos()
    }

    suspend fun reconcileActiveSession() {
        refreshSessions()
        // Sent only after the list refresh returns. An exception from refreshSessions skips the
        // signal.
        reconcileSignal.emit(Unit)
    }

    suspend fun reconnect(store: SessionStore, force: Boolean) {
        // For example, with CONNECTING and force false, resumeTransport still runs. With CONNECTED
        // and force false it is skipped.
        if (force || state.value.connectionStatus != ConnectionStatus.CONNECTED) {
            resumeTransport("reconnect", forceReconnect = force)
        }
        reconcileSession(store, forceLoadHistory = false)
    }

    suspend fun reconnectActiveSession() {
        val store = activeStore ?: return
        reconnect(store, force = false)
    }

    suspend fun retryActiveSession() {
        val store = activeStore ?: return
        // The status is fetched before the forced history load.
        store.refreshStatus()
        reconcileSession(store, forceLoadHistory = true)
    }

    suspend fun refreshSessions() {
        // Replaces the whole list with id, title and updatedAt only. Exceptions reach the caller,
        // and restoreSessions turns them into a log line.
        val sessions = dependencies.remoteApi.listSessions()
            .map { SessionInfo(id = it.id, title = it.title, updatedAt = it.updatedAt) }
        state.update { it.copy(sessions = sessions) }
    }

    suspend fun restoreSessions() {
        // On failure the previous list stays in the state.
        runCatching { refreshSessions() }.onFailure { AppLogger.w(TAG, "restoreSessions failed: ${it.message}") }
    }

    /**
     * A login or logout (listeners hear a login again whenever one registers): the sessions of the
     * account the workspace held are dropped once another account, or none, is signed in.
     */
    fun onAuthChanged(sessionEnded: Boolean = false) {
        val current = LoginManager.getCurrentAccountIdOrEmpty()
        // For example: from "" to A there is no reset, from A to B there is a reset, and from A to
        // "" (a logout) there is a reset.
        if (account.isNotEmpty() && current != account) resetAll()
        account = current
        // The event stream opens once signed in; the ended login session's stream is replaced.
        resumeTransport("auth", forceReconnect = sessionEnded)
        // Launched and not awaited, so this returns before the list has loaded.
        scope.launch { restoreSessions() }
    }

    internal fun handleSessionDeleted(sessionId: String) {
        sessionStores.remove(sessionId)
        state.update { current ->
            current.copy(
                sessions = current.sessions.filter { it.id != sessionId },
                activeSessionId = current.activeSessionId.takeIf { it != sessionId },
            )
        }
    }

    /**
     * Device settings, directory and connection status stay. eventJob is not touched, so an open
     * stream keeps running.
     */
    fun resetAll() {
        projectId = null
        eventQueue.reset()
        sessionStores.clear()
        state.update { it.copy(activeSessionId = null, sessions = emptyList()) }
    }

    fun setPendingDirectory(sessionId: String?) {
        // Kept as the directory fallback that getDirectory uses.
        pendingDirectory = sessionId
    }

    fun setTargetDeviceOnline(online: Boolean) {
        state.update { it.copy(targetDeviceOnline = online) }
    }

    fun updateTargetDevice(
        enableWss: Boolean,
        targetDeviceId: String?,
        targetDeviceName: String?,
        directory: String?,
        targetDeviceOnline: Boolean?,
    ) {
        // All five fields are replaced together, nulls included. Passing null for directory clears
        // a directory set earlier.
        state.update {
            it.copy(
                enableWss = enableWss,
                targetDeviceId = targetDeviceId,
                targetDeviceName = targetDeviceName,
                directory = directory,
                targetDeviceOnline = targetDeviceOnline,
            )
        }
    }

    // endregion

    // region send

    /**
     * Sends the prompt in the active session (creating one first when there is none) and returns
     * the id of the local user message, or null when there is nothing to send.
     */
    suspend fun sendPrompt(
        text: String,
        fileParts: List<SessionPromptAsyncRequest.FilePart> = emptyList(),
        skillNames: List<String> = emptyList(),
        pluginIds: List<String> = emptyList(),
        invokeWays: Map<String, String> = emptyMap(),
        htmlSelection: HtmlSelection? = null,
        requestId: String? = null,
        askSource: AskSource = AskSource.active(),
        quotes: List<InputQuote> = emptyList(),
        trigger: String? = null,
    ): String? {
        val input = TypedPromptInput(text, fileParts, skillNames, pluginIds, invokeWays, htmlSelection, quotes, trigger)
        // Any PromptState other than Ready returns null before a session is created or anything is
        // stored.
        val prompt = (promptSender.buildPrompt(input) as? PromptState.Ready)?.prompt ?: return null
        // Chosen once, so the session is created on the same transport that later carries the
        // send.
        val transport = createTransport()
        // A new session is created where the prompt goes: on the chosen desktop, else in the cloud (in the project).
        val sessionId = state.value.activeSessionId ?: (if (transport is Transport.RemoteWss) {
            // A null directory is sent as "".
            SessionCreator().createSessionForDevice(transport.targetDeviceId, transport.directory.orEmpty(), prompt.normalizedText)
        } else {
            SessionCreator().createSession(projectId = projectId)
        }).id.also { id ->
            ModelTierController.inheritHomeTier(id)
            // Registers the store and its collectors before the session becomes active, so
            // activeStore resolves at once.
            storeFor(id)
            state.update { it.copy(activeSessionId = id) }
        }
        bindTransport(transport)
        // A stream not yet connected misses what this send streams back: its connect fetches the session again.
        if (state.value.connectionStatus != ConnectionStatus.CONNECTED) setEventConnected(false)
        // Returns the existing store. Nothing new is created here when a session was already
        // active.
        val store = storeFor(sessionId)
        // Random, so each send gets its own message id. The text part's id adds "_text" to it.
        val userMessageId = "local_user_" + UUID.randomUUID()
        store.addLocalUserMessage(
            MessageInfo(
                id = userMessageId,
                sessionID = sessionId,
                role = Role.USER,
                createdAt = System.currentTimeMillis(),
                query = prompt.normalizedText,
                parts = listOf(Part.TextPart(id = userMessageId + "_text", messageID = userMessageId, text = prompt.normalizedText)),
            )
        )
        try {
            // Kotlin's Map plus lets askSource headers replace tier headers that have the same
            // key.
            val headers = ModelTierController.buildHeaders(sessionId) + askSource.toHeaders()
            promptSender.sendTyped(sessionId, prompt, transport, PromptRequestMetadata(requestId, headers))
        } catch (e: Exception) {
            // The local user message stays in the store, marked as failed, and the exception still
            // reaches the caller.
            store.markSendFailed(e.message)
            throw e
        }
        return userMessageId
    }

    // endregion

    // region questions and permissions

    fun answerQuestion(sessionID: String, requestID: String, answers: List<List<String>>, index: Int) {
        // Does nothing when no store exists for sessionID.
        sessionStores[sessionID]?.updateQuestionDraft(requestID, answers, index)
    }

    suspend fun replyQuestion(sessionId: String?, requestId: String?, answers: List<List<String>>?) {
        // Throws IllegalArgumentException before any request is sent.
        requireNotNull(requestId) { "requestId is null" }
        QuestionReplyRequest().postReply(requestId, answers.orEmpty())
        // The store is updated only after the post returns, and only when sessionId is not null
        // and has a store.
        sessionId?.let { sessionStores[it] }?.questionReplied(requestId)
    }

    suspend fun replyPermission(requestID: String, reply: PermissionRequest.Reply) {
        PermissionRequest().replyPermission(requestID, reply)
        // Marks the reply on the active store, whichever session the request came from.
        activeStore?.permissionReplied(requestID)
    }

    suspend fun replyPermissionDetailed(requestID: String, reply: PermissionRequest.Reply, data: Any?, message: String?) {
        PermissionRequest().replyPermissionWithData(requestID, reply, data, message)
        activeStore?.permissionReplied(requestID)
    }

    /** After an allow reply the session goes on: its state is fetched again. */
    suspend fun applyPermissionGrant(reply: PermissionRequest.Reply) {
        activeStore?.refreshStatus()
    }

    suspend fun sendMessageFeedback(
        messageID: String,
        rating: MessageFeedbackRequest.Rating,
        actionType: MessageFeedbackRequest.ActionType,
        tags: List<String>?,
        text: String?,
    ) {
        // Returns silently when no session is active, so no feedback is sent.
        val sessionId = state.value.activeSessionId ?: return
        MessageFeedbackRequest().sendFeedback(
            MessageFeedbackRequest.Body(sessionId, messageID, actionType.raw, rating.raw, tags, text)
        )
    }

    // endregion

    companion object {
        private const val TAG = "WorkspaceStore"

        @Volatile
        private var currentStore: WorkspaceStore? = null

        /** The workspace created last, or null before the chat screen made one. */
        fun getCurrentStore(): WorkspaceStore? = currentStore

        /**
         * Unknown gives null, which matches no store, so such events reach no session.
         */
        internal fun sessionIdOf(event: OpencodeEvent): String? = when (event) {
            is OpencodeEvent.MessagePartUpdated -> event.sessionID
            is OpencodeEvent.MessagePartDelta -> event.sessionID
            is OpencodeEvent.MessageUpdated -> event.sessionID
            is OpencodeEvent.QuestionAsked -> event.sessionID
            is OpencodeEvent.QuestionDeadlineUpdated -> event.sessionID
            is OpencodeEvent.SessionPreparing -> event.sessionID
            is OpencodeEvent.SessionRunning -> event.sessionID
            is OpencodeEvent.SessionIdle -> event.sessionID
            is OpencodeEvent.SessionUpdated -> event.sessionID
            is OpencodeEvent.SessionDeleted -> event.sessionID
            is OpencodeEvent.SessionError -> event.sessionID
            is OpencodeEvent.PermissionUpdated -> event.sessionID
            is OpencodeEvent.PermissionRefresh -> event.sessionID
            is OpencodeEvent.QuestionRefresh -> event.sessionID
            is OpencodeEvent.BrowserSandboxReplied -> event.sessionID
            is OpencodeEvent.TodoUpdated -> event.sessionID
            is OpencodeEvent.Unknown -> null
        }
    }
}
