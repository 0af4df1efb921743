/*
 * Backs a chat screen by forwarding prompts, permission and question replies, feedback and
 * connection signals to a WorkspaceStore. It also exposes that store's session and workspace state
 * as eagerly shared StateFlows. Beside that it runs a share panel whose whole state lives in one
 * ShareSelectionState flow, driven mostly through handleIntent. Entering the panel builds items
 * from the current session's blocks, and selection changes rewrite selectedBlockIds. startShare
 * then creates a link at once or first opens a scope dialog that retryShare or cancelShare
 * resolves. createShare keeps at most one link job in shareJob and caches the URL by selection
 * key, while toasts, copy, system share and closing reach the UI once through the effects flow.
 */
package com.baidu.dumate.conversation.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.R
import com.baidu.dumate.conversation.data.SessionState
import com.baidu.dumate.conversation.data.SessionStatus
import com.baidu.dumate.conversation.data.WorkspaceStore
import com.baidu.dumate.conversation.data.remote.share.CloudShareLinkProvider
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.model.presentation.ReplyBlock
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.HtmlSelection
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.conversation.share.domain.ShareFailStage
import com.baidu.dumate.conversation.share.domain.ShareLinkException
import com.baidu.dumate.conversation.share.model.ShareLoadingAction
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.MessageFeedbackRequest
import com.baidu.dumate.request.PermissionRequest
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.request.SessionService
import com.baidu.dumate.request.SkillPrefetchCache
import com.baidu.dumate.share.WeChatShareService
import com.baidu.ubc.DumateUbcManager
import app.report.ErrorReporter
import chat.ChatSceneStore
import app.share.ShareBlockCollector
import app.share.TitleGenerator
import app.share.ShareLinkRequest
import app.share.ShareMetrics
import app.share.ShareSelector
import app.chat.intent.IntentEvent
import app.chat.intent.ShareAction
import message2.LinkState
import message2.ShareMessageItem
import message2.ShareScopeState
import message2.ShareSelectionState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class ChatViewModel : ViewModel() {

    /**
     * Owns session and workspace data for this view model. It is built on viewModelScope, so its
     * coroutines end when the view model is cleared, and onCleared also calls resetAll on it.
     */
    private val workspaceStore = WorkspaceStore(viewModelScope, DuMateApplication.workspaceDependencies())

    val sessionState: StateFlow<SessionState> = workspaceStore.sessionState


    /**
     * These projections use SharingStarted.Eagerly, so value can be read at any time without a
     * collector. They hold the given initial value (an empty list here) until the first session
     * state is mapped.
     */
    val messages: StateFlow<List<MessageInfo>> =
        sessionState.map { it.messages }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val timelineItems: StateFlow<List<ConversationBlock>> =
        sessionState.map { it.blocks }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val shareSessions = workspaceStore.sessionList

    val opencodeEvents = workspaceStore.questionEventsShared
    val permissionUpdates = workspaceStore.permissionEventsShared
    /** A local assistant line the panel shows after the user's last question; nothing in this version emits one. */
    class LocalReplyUpdate(val assistantReply: app.chat.render.AssistantBlock)
    val permissionUpdateFlow = kotlinx.coroutines.flow.MutableSharedFlow<LocalReplyUpdate>()
    val sessionEvents = workspaceStore.sessionEventsShared
    /**
     * Registered in init and removed in onCleared. A login lets the store refresh, and a logout
     * also tells it that the session ended.
     */
    private val loginRefreshListener = LoginManager.LoginReadyListener {
        workspaceStore.onAuthChanged()
    }
    private val logoutListener = LoginManager.LogoutListener {
        workspaceStore.onAuthChanged(sessionEnded = true)
    }

    val workspaceState = workspaceStore.state
    /**
     * True whenever the workspace has an active session id.
     */
    val isRunning = workspaceState.map { it.activeSessionId != null }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * True while the workspace session list is empty. It starts as false before the first
     * workspace state is mapped.
     */
    val syncing = workspaceState.map { it.sessions.isEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val sessionIdFlow = workspaceState.map { it.activeSessionId }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Title of the session whose id equals the active id. It is null when there is no active id or
     * no session with that id is in the list.
     */
    val sessionTitleFlow = workspaceState.map { state -> state.sessions.firstOrNull { it.id == state.activeSessionId }?.title }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Holds all share panel state. The default ShareSelectionState() means the panel is closed,
     * and cancelLoad compares against it to tell whether there is anything to close.
     */
    private val mutableShareState = MutableStateFlow(ShareSelectionState())
    /**
     * Titles cached by session id through cacheSessionTitle. onSessionLoaded prefers these over
     * the session's own title.
     */
    private val sessionTitles = mutableMapOf<String, String>()
    internal val shareState: StateFlow<ShareSelectionState> = mutableShareState.asStateFlow()
    /**
     * An extra buffer of 8 lets emit return at once while collectors lag, up to 8 pending effects.
     * With replay 0, an effect emitted while nobody collects is dropped.
     */
    private val mutableEffects = MutableSharedFlow<ShareAction>(extraBufferCapacity = 8)
    val effects: SharedFlow<ShareAction> = mutableEffects.asSharedFlow()
    //判断消息是否准备
    val sessionReady : StateFlow<Boolean> = sessionState.map { it.session != null }.stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Links are created through generateTitle on this provider, and cancelShareJobs also calls its
     * cancel.
     */
    private val shareRepository: TitleGenerator = CloudShareLinkProvider()
    /**
     * Job of the running link request started by createShare. cancelShareJobs cancels it and sets
     * it to null.
     */
    internal var shareJob: Job? = null
    /**
     * Job that waits for a session to load for the share panel. Each new entry or load cancels the
     * previous one.
     */
    private var loadJob: Job? = null

    init {
        // Listeners added here are removed in onCleared, so the registration lasts exactly as long
        // as this view model.
        LoginManager.addLoginReadyListener(listener = loginRefreshListener)

        LoginManager.addLogoutListener(logoutListener)
        viewModelScope.launch {
            // Restore runs in its own coroutine, so the share-following collector below starts no
            // matter how long restoring takes.
            workspaceStore.restoreSessions()
        }
        viewModelScope.launch {
            // While the share panel is open, its items follow every block change in the session it shows.
            sessionState.collect { state ->
                if (mutableShareState.value.visible && mutableShareState.value.sessionId == state.session?.id) {
                    // Keeps only selections whose blocks still exist and drops a link that was
                    // loading for the old selection (see updateSelection).
                    updateSelection(state.blocks)
                }
            }
        }


    }




    fun setDeviceOnline(online: Boolean) {
        workspaceStore.setTargetDeviceOnline(online)
    }

    /** 停止当前会话正在执行的回合（服务端 abort）。 */
    fun closeSession() {
        val sessionId = workspaceState.value.activeSessionId ?: return
        viewModelScope.launch {
            // Abort failures are swallowed by runCatching. The active id is read before launching,
            // so the session that was active at the call is the one aborted.
            runCatching { SessionService().abortSession(sessionId) }
        }
    }

    /**
     * Calls the same store method as setDeviceOnline.
     */
    fun setWorkspaceActive(active: Boolean) {
        workspaceStore.setTargetDeviceOnline(active)
    }

    fun pauseWorkspace() {
        // stopStatusPoll here and startStatusPoll in onScreenResumed are meant to pair with the
        // screen's pause and resume.
        workspaceStore.stopStatusPoll()
    }

    fun onScreenResumed() {
        workspaceStore.startStatusPoll()
    }

    fun onForeground() {
        workspaceStore.resumeTransport("foreground")
    }

    fun sendPrompt(
        text: String,
        fileParts: List<SessionPromptAsyncRequest.FilePart> = emptyList(),
        skillNames: List<String> = emptyList(),
        pluginIds: List<String> = emptyList(),
        invokeWays: Map<String, String> = emptyMap(),
        htmlSelection: HtmlSelection? = null,
        requestId: String? = null,
        requestSource: String = "",
        askSource: AskSource = AskSource.active(),
        onSessionResolved: ((String, String) -> Unit)? = null,
        quotes: List<InputQuote> = emptyList(),
        trigger: String? = null,
    ) {
        viewModelScope.launch {
            runCatching {
                // userMessageId may be null. Both the report and the callback then use an empty
                // string for it.
                val userMessageId = workspaceStore.sendPrompt(
                    text,fileParts,skillNames,pluginIds,invokeWays,
                    htmlSelection,requestId,askSource,quotes,trigger)
                DumateUbcManager.reportQuestionRequest(
                    sessionId = sessionState.value.session?.id ?: "",
                    traceId = userMessageId ?: "",
                    askSource = askSource,
                    requestSource = requestSource,
                    isRemoteControl = ChatSceneStore.isRemoteControl,
                )
                userMessageId
            }.onSuccess { userMessageId ->
                onSessionResolved?.invoke(sessionState.value.session?.id ?: "", userMessageId ?: "")
            }.onFailure {
                // Any failure, including one thrown by the report call, gives the callback an
                // empty session id and the caller's requestId (or an empty string when that is
                // null).
                onSessionResolved?.invoke("", requestId ?: "")
            }
        }
    }

    fun reloadWorkspace() {
        viewModelScope.launch {
            // Store errors are swallowed here and in the similar launchers below. Callers see
            // results only through the state flows.
            runCatching { workspaceStore.retryActiveSession() }
        }
    }

    fun syncWorkspace() {
            viewModelScope.launch {
                runCatching { workspaceStore.reconcileActiveSession() }
            }
    }

    fun refreshWorkspace() {
        viewModelScope.launch {
            runCatching { workspaceStore.refreshSessions() }
        }
    }

    fun loadSession(sessionID: String, knownRunning: Boolean = false) {
        viewModelScope.launch {
            // knownRunning is passed straight to selectSession. Any failure to select is
            // swallowed.
            runCatching { workspaceStore.selectSession(sessionID, knownRunning) }
        }
    }

    fun disposeWorkspace() {
        workspaceStore.resetAll()
    }

    fun answerQuestion(sessionID: String, requestID: String, answers: List<List<String>>, index: Int) {
        // Called directly, not in a coroutine. Unlike submitAnswers, it returns no result.
        workspaceStore.answerQuestion(sessionID , requestID , answers , index)
    }

    fun replyPermission(requestID: String, reply: PermissionRequest.Reply) {
        viewModelScope.launch {
            runCatching { workspaceStore.replyPermission(requestID, reply) }
        }
    }

    fun replyPermissionWithData(
        requestID: String,
        reply: PermissionRequest.Reply,
        data: Any?,
        message: String? = null,
    ) {
        viewModelScope.launch {
            runCatching { workspaceStore.replyPermissionDetailed(requestID , reply , data , message ) }
        }
    }

    // 仅对“允许”类回复做后续处理
    fun onPermissionReplied(reply: PermissionRequest.Reply) {
        // Any reply other than ALWAYS or ONCE returns here without touching the store.
        if (reply != PermissionRequest.Reply.ALWAYS && reply != PermissionRequest.Reply.ONCE) return
        viewModelScope.launch {
            runCatching { workspaceStore.applyPermissionGrant(reply) }
        }
    }

    fun submitFeedback(
        messageID: String,
        rating: MessageFeedbackRequest.Rating,
        actionType: MessageFeedbackRequest.ActionType = MessageFeedbackRequest.ActionType.ADD,
        tags: List<String>? = null,
        text: String? = null,
    ) {
        viewModelScope.launch {
            runCatching { workspaceStore.sendMessageFeedback(messageID, rating, actionType, tags, text) }
        }
    }

    /**
     * Returns the store's failure as a Result instead of swallowing it, so the caller can react.
     */
    suspend fun submitAnswers(sessionId: String?, requestId: String?, answers: List<List<String>>?): Result<Unit> = runCatching {
        workspaceStore.replyQuestion(sessionId, requestId, answers)
    }

    fun onNetworkRestored() {
        // forceReconnect is set only when the network is restored. onForeground resumes without
        // it.
        workspaceStore.resumeTransport(reason = "network", forceReconnect = true)
    }

    fun logReason(reason: String) {
        // Passes reason to prewarmEventConnection; nothing is logged here.
        workspaceStore.prewarmEventConnection(reason)
    }

    suspend fun awaitWorkspaceReady() {
        // Suspends until the store's reconnectActiveSession returns.
        workspaceStore.reconnectActiveSession()
    }

    fun updateSessionSettings(
        enableWss: Boolean,
        targetDeviceId: String?,
        targetDeviceName: String?,
        directory: String?,
        targetDeviceOnline: Boolean?,
    ) {
        workspaceStore.updateTargetDevice(enableWss, targetDeviceId, targetDeviceName, directory, targetDeviceOnline)
    }

    fun setActiveSession(sessionId: String?) {
        workspaceStore.setPendingDirectory(sessionId)
    }

    /** 项目页带来的任务：新会话建在该项目下。 */
    fun setProjectId(projectId: String?) {
        workspaceStore.projectId = projectId
    }
    /**
     * Opens the share panel in moment mode for the current session. It refuses with a toast while
     * the session is busy, treats an empty sessionId as the current session, and silently ignores
     * any id that is not the current session. It then prefetches the session, reports the share
     * target, drops any pending load and link job, and selects the recent block ids from all
     * eligible items.
     */
    fun enterForMoment(sessionId: String, assistantBlockId: String) {
                val state = sessionState.value
                // 1. 引擎状态检查
                if (state.isBusy) {
                    emitEffect(ShareAction.ToastRes(R.string.moment_blocked_session_running))
                    return
                }

                // 2. 会话ID校验
                val targetSessionId = sessionId.ifEmpty {
                    state.session?.id.orEmpty()
                }
                // For example, sessionId "" with current session "s1" resolves to "s1". sessionId
                // "s2" while "s1" is current returns without feedback.
                if (targetSessionId.isEmpty() || state.session?.id != targetSessionId) return
                // 3. 预取原始消息：发布页从中取所选消息
                SkillPrefetchCache.prefetch(targetSessionId)
                val targets = state.blocks
                    .filterIsInstance<ConversationBlock.AssistantBlock>()
                    .flatMap { it.replyBlocks }
                // The target reported here comes from every assistant reply in the session.
                // shareSelectedSessions reports only the selected ones.
                val shareTarget = pickShareTarget(targets)
                DumateUbcManager.reportOutputShareToMateTime(
                    shareTarget.first,
                    shareTarget.second
                )
                // 4. 取消旧任务
                loadJob?.cancel()
                cancelShareJobs()

                val eligible = ShareSelector.buildItems(state.blocks)
                // 6. 更新分享状态
                mutableShareState.value = ShareSelectionState(
                    visible = true,
                    sessionId = targetSessionId,
                    sessionTitle = state.session?.title.orEmpty(),
                    items = eligible,
                    selectedBlockIds = ShareSelector.recentBlockIds(eligible),
                    isFromDrawer = false,
                    isMomentMode = true,

                    )
    }
    /**
     * Publishes the moment selection and acts only while the panel is open in moment mode. An
     * empty selection, or any selected item without message ids, stops it with a toast; a missing
     * session id stops it silently. It reports the target from the selected assistant blocks, then
     * hands the session id, items and title to the UI through PublishMoment.
     */
    fun shareSelectedSessions() {
        val current = mutableShareState.value
        if (!current.visible) return
        if (!current.isMomentMode) return
        if (!current.hasSelection) {
            emitEffect(ShareAction.ToastRes(R.string.share_empty_selection))
            return
        }
        val sessionId  = current.sessionId ?: return
        val material = ShareSelector.collectSelectedItems(current.items, current.selectedBlockIds)
        if (material.isEmpty() || material.any { it.messageIds.isEmpty() }) {
            emitEffect(ShareAction.ToastRes(R.string.share_empty_selection))
            return
        }
        val selectedBlocks = sessionState.value
            .blocks
            .filterIsInstance<ConversationBlock.AssistantBlock>()
            .filter { it.key in current.selectedBlockIds }
            .flatMap { it.replyBlocks }
        val shareTarget = pickShareTarget(selectedBlocks)
        DumateUbcManager.reportDialogPublishMateTime(
            shareTarget.first,
            shareTarget.second
        )
        emitEffect(ShareAction.PublishMoment(sessionId, material, current.sessionTitle))
    }

    /**
     * Picks what a share is reported as, in priority order. The first app card with source
     * "miaoda" and a non-empty url gives (url, "miaoda_apply_card"). Otherwise the first exported
     * file gives (path, work type from suffix and filename), and otherwise the result is ("",
     * "common"). For example, blocks holding one file export and one miaoda card with url "u"
     * yield ("u", "miaoda_apply_card"), because cards are checked first across all blocks.
     */
    fun pickShareTarget(blocks: List<ReplyBlock>): Pair<String, String> {
        blocks.asSequence()
            .flatMap { it.appCards.asSequence() }
            .firstOrNull { it.source == MIAODA_APP_CARD_SOURCE && it.url.isNotEmpty() }
            ?.let { card ->
                return card.url to MIAODA_APP_CARD_WORK_TYPE
            }
        blocks.flatMap { it.fileExports }.firstOrNull()?.let { file ->
            return file.path to DumateUbcManager.getWorkType(file.suffix, file.filename)
        }
        return "" to "common"
    }

    /**
     * Rebuilds the items from blocks and drops selected ids that no longer match any item. For
     * example, selection {a, b} with new items for a and c becomes {a}, which counts as a change.
     * A change while a link is loading cancels that job and resets the link to Idle; any change
     * also clears loadingReadable in the scope dialog. Items are replaced even when the selection
     * is unchanged.
     */
    fun updateSelection(blocks: List<ConversationBlock>) {
        val current = mutableShareState.value
        val items = ShareSelector.buildItems(blocks)
        val validKeys = items.mapTo(mutableSetOf()) { it.blockId }
        val selected = current.selectedBlockIds.filterTo(mutableSetOf()) { it in validKeys }
        val selectionChanged = selected != current.selectedBlockIds
        if (selectionChanged && current.isLinkLoading) {
            cancelShareJobs()
        }
        mutableShareState.value = current.copy(
            items = items,
            selectedBlockIds = selected,
            linkState = if (selectionChanged && current.isLinkLoading) LinkState.Idle
                        else current.linkState,
            scope = if (selectionChanged) current.scope?.copy(loadingReadable = null)
                    else current.scope,
        )
    }

    /**
     * Single entry point for share events from the UI. scheduleSessionLoad also routes
     * MessagesReadyEvent back through here.
     */
    fun handleIntent(intent: IntentEvent) {
        when (intent) {
            is IntentEvent.EnterFromAssistantEvent -> onShareSelected(intent)
            is IntentEvent.EnterFromUserEvent -> selectShareItems(intent.sessionId) { items ->
                ShareSelector.selectUserContext(items, intent.userBlockId)
            }
            is IntentEvent.EnterFromDrawerEvent -> openShare(intent.sessionId)
            is IntentEvent.EnterForMomentEvent -> enterForMoment(intent.sessionId, intent.assistantBlockId)
            is IntentEvent.RecordChangedEvent -> changeSession(intent.sessionId)
            is IntentEvent.ToggleItemEvent -> toggleItem(intent.blockId)
            IntentEvent.ToggleSelectAllEvent -> selectAll()
            IntentEvent.CopyLinkEvent -> startShare(ShareLoadingAction.COPY_LINK)
            IntentEvent.ShareMoreEvent -> startShare(ShareLoadingAction.MORE)
            IntentEvent.ShareWechatEvent -> startShare(ShareLoadingAction.WECHAT)
            IntentEvent.ShareWechatTimelineEvent -> startShare(ShareLoadingAction.TIMELINE)
            IntentEvent.PublishMomentEvent -> shareSelectedSessions()
            is IntentEvent.ShareScopeConfirmedEvent -> retryShare(intent.readable)
            IntentEvent.ShareScopeDismissedEvent -> cancelShare()
            is IntentEvent.MessagesReadyEvent -> onSessionLoaded(intent)
            // Blocks follow the current session state only while the panel is open.
            IntentEvent.BlocksUpdatedEvent -> {
                if (mutableShareState.value.visible) {
                    updateSelection(sessionState.value.blocks)
                }
            }
            IntentEvent.ExitEvent -> cancelLoad()
        }
    }

    /**
     * Entering from an assistant block selects whatever context ShareSelector chooses for that
     * block id.
     */
    fun onShareSelected(intent: IntentEvent.EnterFromAssistantEvent) {
        selectShareItems(intent.sessionId) { items ->
            ShareSelector.selectAssistantContext(items, intent.assistantBlockId)
        }
    }

    companion object{
        private const val MIAODA_APP_CARD_SOURCE = "miaoda"
        private const val MIAODA_APP_CARD_WORK_TYPE = "miaoda_apply_card"
        /**
         * Used only to decide when select-all should show the limit toast.
         */
        private const val MAX_SHARE_ITEMS = 200
    }



    /**
     * Fills the panel once scheduleSessionLoad has seen the session. It ignores the event unless
     * the panel is open on that session and the session state holds that same session. It then
     * rebuilds the items, resets the link and closes any scope dialog. When defaultSelectAll is
     * true it selects the recent block ids; when false it leaves nothing selected. For example,
     * 250 items with defaultSelectAll show the limit toast, since 250 > 200.
     */
    fun onSessionLoaded(intent: IntentEvent.MessagesReadyEvent) {
        val state = mutableShareState.value
        if (!state.visible || state.sessionId != intent.sessionId) return
        val session = sessionState.value
        if (session.session?.id != intent.sessionId) return
        val items = ShareSelector.buildItems(session.blocks)

        // 抽屉进入时默认全选，否则不自动选中
        val selected = if (intent.defaultSelectAll) {
            ShareSelector.recentBlockIds(items)
        } else {
            emptySet()
        }
        mutableShareState.value = state.copy(
            sessionTitle = sessionTitles[intent.sessionId] ?: session.session?.title.orEmpty(),
            items = items,
            selectedBlockIds = selected,
            linkState = LinkState.Idle,
            scope = null,
        )
        if (intent.defaultSelectAll && items.size > MAX_SHARE_ITEMS) {
            emitEffect(ShareAction.ToastRes(R.string.share_limit_reached))
        }
    }

    /**
     * Shared entry for user and assistant blocks. It applies the same busy, id and current-session
     * checks as enterForMoment, then writes a fresh ShareSelectionState whose selection comes from
     * selector. Because a new state is built rather than copied, any previous link, scope or
     * moment mode is dropped.
     */
    internal fun selectShareItems(
        sessionId: String,
        selector: (List<ShareMessageItem>) -> Set<String>,
    ) {
        val state = sessionState.value

        if (state.isBusy) {
            emitEffect(ShareAction.ToastRes(R.string.share_blocked_session_running))
            return
        }
        val targetSessionId = sessionId.ifEmpty { state.session?.id.orEmpty() }
        if (targetSessionId.isEmpty() || state.session?.id != targetSessionId) return

        loadJob?.cancel()
        cancelShareJobs()

        val items = ShareSelector.buildItems(state.blocks)
        mutableShareState.value = ShareSelectionState(
            visible = true,
            sessionId = targetSessionId,
            sessionTitle = state.session?.title.orEmpty(),
            items = items,
            selectedBlockIds = selector(items),
            isFromDrawer = false,
        )
    }

    /**
     * Drawer entry: the panel opens empty and marked isFromDrawer, then scheduleSessionLoad waits
     * for the session to appear in sessionState. This method does not request that session itself,
     * and unlike the other entries it has no busy check.
     */
    fun openShare(sessionId: String) {
        if (sessionId.isEmpty()) return
        cancelShareJobs()
        mutableShareState.value = ShareSelectionState(visible = true, sessionId = sessionId, isFromDrawer = true)
        scheduleSessionLoad(sessionId, defaultSelectAll = true)
    }

    /**
     * Switches the open panel to another record. It is ignored when the panel is closed or the id
     * is empty or unchanged. Items, selection, title, link and scope are cleared before loading,
     * so nothing from the old session can be shared in the meantime.
     */
    fun changeSession(sessionId: String) {
        val current = mutableShareState.value
        if (!current.visible || sessionId.isEmpty() || current.sessionId == sessionId) return
        cancelShareJobs()
        mutableShareState.value = current.copy(sessionId = sessionId, sessionTitle = "", items = emptyList(), selectedBlockIds = emptySet(), linkState = LinkState.Idle, scope = null)
        emitEffect(ShareAction.ToastRes(R.string.share_record_changed))
        scheduleSessionLoad(sessionId, defaultSelectAll = false)
    }

    /**
     * Waits up to 15 s for sessionState to carry the given session. It then checks that the panel
     * is still open on that session, since the user may have closed or switched it meanwhile. A
     * session with no error and no ERROR status leads to MessagesReadyEvent; a timeout (null
     * status) or an error closes the panel through cancelLoad. Cancelling loadJob ends the wait
     * with no further effect.
     */
    fun scheduleSessionLoad(sessionId: String, defaultSelectAll: Boolean) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val status = withTimeoutOrNull(15_000L) { sessionState.first { it.session?.id == sessionId } }
            val state = mutableShareState.value
            if (!state.visible || state.sessionId != sessionId) return@launch
            if (status != null && status.error == null && status.status != SessionStatus.ERROR) {
                handleIntent(IntentEvent.MessagesReadyEvent(sessionId, defaultSelectAll))
            } else {
                cancelLoad()
            }
        }
    }

    /**
     * Closes the panel by stopping the load and link jobs and resetting to the default state.
     * Closed is emitted only when the state actually changed, so repeated exits emit it once.
     */
    fun cancelLoad() {
        loadJob?.cancel()
        loadJob = null
        cancelShareJobs()
        if (mutableShareState.value == ShareSelectionState()) return
        mutableShareState.value = ShareSelectionState()
        emitEffect(ShareAction.Closed)
    }

    /**
     * Stores the trimmed title and ignores null or blank titles. For example, "  Notes " is stored
     * as "Notes". It is shown at once only if the panel is on that session and its current title
     * is blank; a non-blank title already shown is kept.
     */
    fun cacheSessionTitle(sessionId: String, title: String?) {
        val target = title?.trim().orEmpty()
        if (target.isEmpty()) return
        sessionTitles[sessionId] = target
        val current = mutableShareState.value
        if (current.sessionId == sessionId && current.sessionTitle.isBlank()) {
            mutableShareState.value = current.copy(sessionTitle = target)
        }
    }

    /**
     * Flips one item and ignores unknown block ids or a closed panel. Any in-flight link is
     * cancelled first, because the selection key is about to change. When ShareSelector reports
     * the limit, the selection stays as it is, a loading link drops to Idle, and a toast is shown.
     */
    fun toggleItem(blockId: String) {
        val current = mutableShareState.value
        if (!current.visible || current.items.none { it.blockId == blockId }) return
        if (current.isLinkLoading) cancelShareJobs()
        val result = ShareSelector.toggleSelection(current.selectedBlockIds, blockId)
        if (result.limitReached) {
            if (current.isLinkLoading) mutableShareState.value = current.copy(linkState = LinkState.Idle)
            emitEffect(ShareAction.ToastRes(R.string.share_limit_reached))
            return
        }
        mutableShareState.value = current.copy(
            selectedBlockIds = result.selection,
            linkState = if (current.isLinkLoading) LinkState.Idle else current.linkState,
        )
    }

    /**
     * Works as a toggle. When isAllSelected is true it clears the selection; otherwise it selects
     * the recent block ids of the items. In both cases a loading link is cancelled and set back to
     * Idle.
     */
    fun selectAll() {
        val current = mutableShareState.value
        if (!current.visible) return
        if (current.isLinkLoading) cancelShareJobs()
        if (current.isAllSelected) {
            mutableShareState.value = current.copy(
                selectedBlockIds = emptySet(),
                linkState = if (current.isLinkLoading) LinkState.Idle else current.linkState,
            )
            return
        }
                mutableShareState.value = current.copy(
                    selectedBlockIds = ShareSelector.recentBlockIds(current.items),
                    linkState = if (current.isLinkLoading) LinkState.Idle else current.linkState,
                )
                // More than 200 items triggers the limit toast after selecting.
                if (current.items.size > MAX_SHARE_ITEMS) {
                    emitEffect(ShareAction.ToastRes(R.string.share_limit_reached))
                }


    }

    /**
     * First step of a share. It does nothing while the panel is closed, a link is loading or the
     * scope dialog is open. It shows a toast when nothing is selected, or when a WeChat action is
     * chosen and WeChat is not installed. If collectSelectedBlocks yields nothing, the link is
     * created right away as readable. Otherwise the scope dialog opens with those files and the
     * pending action, and retryShare or cancelShare decides what happens next.
     */
    fun startShare(action: ShareLoadingAction) {
        val current = mutableShareState.value
        if (
            !current.visible ||
            current.isLinkLoading ||
            current.scope != null
        ) {
            return
        }
        if (!current.hasSelection) {
            emitEffect(ShareAction.ToastRes(R.string.share_empty_selection))
            return
        }
        if ((action == ShareLoadingAction.WECHAT || action == ShareLoadingAction.TIMELINE) &&
            !WeChatShareService.isWeChatInstalled()
        ) {
            emitEffect(ShareAction.ToastRes(R.string.share_wechat_not_install))
            return
        }
        val messages = ShareBlockCollector.collectSelectedBlocks(
            sessionState.value.blocks,
            current.selectedBlockIds
        )
        if (messages.isEmpty()) {
            createShare(action, readable = true)
            return
        }
        mutableShareState.value = current.copy(
            scope = ShareScopeState(
                files = messages,
                pendingAction = action,
            ),
        )
    }

    /**
     * Creates or reuses a link for the current selection. The key from buildShareKey covers the
     * session, items, selection and readable flag, so a Ready link with the same key is reused
     * without a request. An invalid selection is reported as a local failure. Otherwise the
     * previous job is cancelled, the state switches to Loading with the action, and a job calls
     * generateTitle. Its result is discarded if the panel closed, changed session or changed key
     * in the meantime.
     */
    fun createShare(action: ShareLoadingAction, readable: Boolean) {
        val current = mutableShareState.value
        if (!current.visible) return
        if (!current.hasSelection) {
            dismissShareError()
            emitEffect(ShareAction.ToastRes(R.string.share_empty_selection))
            return
        }
        val sessionId = current.sessionId ?: run {
            dismissShareError()
            return
        }
        val selectionKey = ShareSelector.buildShareKey(
            sessionId = sessionId,
            items = current.items,
            selection = current.selectedBlockIds,
            enableWss = readable,
        )
        val cached = current.linkState
        // On a cache hit, the scope dialog is closed if open and the same URL is emitted for the
        // new action.
        if (cached is LinkState.Ready && cached.selectionKey == selectionKey) {
            if (current.scope != null) mutableShareState.value = current.copy(scope = null)
            emitShareResult(cached.url, action)
            return
        }
        val selectedItems = ShareSelector.collectSelectedItems(current.items, current.selectedBlockIds)
        val messageIds = selectedItems.flatMap { it.messageIds }
        // For example, two selected items whose message id lists are ["m1"] and [""] fail here,
        // because one id is empty.
        if (selectedItems.isEmpty() || messageIds.isEmpty() || messageIds.any { it.isEmpty() }) {
            reportShareFailure(
                failStage = ShareFailStage.LOCAL_INVALID_SELECTION.wire,
                action = action,
                readable = readable,
                sessionId = sessionId,
                blockCount = current.selectedBlockIds.size,
                resultCode = -1,
                failReason = "empty_selection",
                traceId = "",
                metrics = null,
                costMs = 0L,
            )
            onCopyLinkFailed()
            return
        }
        cancelShareJobs()
        val workspace = workspaceState.value
        val shareRequest = ShareLinkRequest(
            sessionId = sessionId,
            title = current.sessionTitle.ifBlank { sessionState.value.session?.title.orEmpty() }.ifBlank {
                DuMateApplication.appContext().getString(R.string.share_default_session_title)
            },
            messageGroups = selectedItems,
            enableWss = workspace.enableWss,
            targetDeviceId = workspace.targetDeviceId,
            directory = workspace.directory,
            readable = readable,
        )
        // Loading makes startShare ignore further taps until the job finishes.
        mutableShareState.value = mutableShareState.value.copy(linkState = LinkState.Loading, loadingAction = action)
        val selectionCount = current.selectedBlockIds.size
        // startMs is used to compute cost_ms in failure reports.
        val startMs = System.currentTimeMillis()
        shareJob = viewModelScope.launch {
            val result = runCatching { shareRepository.generateTitle(shareRequest) }
            val suspended = mutableShareState.value
            // Compares against the state after the request, not the captured one. Any change to
            // the items or selection during the request changes the key, and this result is then
            // discarded silently.
            val stillSame = suspended.visible && suspended.sessionId == sessionId &&
                ShareSelector.buildShareKey(sessionId, suspended.items, suspended.selectedBlockIds, readable) == selectionKey
            if (!stillSame) return@launch
            result.onSuccess { url ->
                if (url.isEmpty()) {
                    reportShareFailure(
                        failStage = ShareFailStage.CREATE_API.wire,
                        action = action,
                        readable = readable,
                        sessionId = sessionId,
                        blockCount = selectionCount,
                        resultCode = -1,
                        failReason = "empty_url",
                        traceId = "",
                        metrics = null,
                        costMs = System.currentTimeMillis() - startMs,
                    )
                    onCopyLinkFailed()
                } else {
                    // Copying suspended keeps changes made while waiting, such as a title set by
                    // cacheSessionTitle.
                    mutableShareState.value = suspended.copy(
                        linkState = LinkState.Ready(url = url, selectionKey = selectionKey),
                        scope = null,
                    )
                    emitShareResult(url, action)
                }
            }.onFailure { err ->
                if (err is CancellationException) throw err
                handleShareError(err, action, readable, sessionId, selectionCount, startMs)
                onCopyLinkFailed()
            }
        }
    }

    /** 分享失败上报，带出精确失败分段。 */
    fun reportShareFailure(
        failStage: String,
        action: ShareLoadingAction,
        readable: Boolean,
        sessionId: String?,
        blockCount: Int,
        resultCode: Int,
        failReason: String,
        traceId: String,
        metrics: ShareMetrics?,
        costMs: Long,
    ) {
        // Sends one error event, with the fail stage in both the message and the extras. Missing
        // metrics are sent as -1, and readable is sent as 1 or 0.
        ErrorReporter.reportWithExtras(
            DuMateApplication.appContext(),
            "app.chat",
            "share_create_fail",
            "create share failed at $failStage",
            mapOf(
                "fail_stage" to failStage,
                "result_code" to resultCode,
                "fail_reason" to failReason,
                "trace_id" to traceId,
                "session_id" to sessionId,
                "action" to actionToWire(action),
                "readable" to (if (readable) 1 else 0),
                "block_count" to blockCount,
                "message_count" to (metrics?.messageCount ?: -1),
                "snapshot_bytes" to (metrics?.snapshotBytes ?: -1),
                "file_count" to (metrics?.fileCount ?: -1),
                "cost_ms" to costMs,
            ),
        )
    }

    /** 从异常中提取阶段/状态码/metrics 再上报。 */
    fun handleShareError(
        err: Throwable,
        action: ShareLoadingAction,
        readable: Boolean,
        sessionId: String,
        selectionCount: Int,
        startMs: Long,
    ) {
        // An error that is not a ShareLinkException is reported with stage UNKNOWN, code -1, and
        // the exception's simple class name as the reason. An empty shortReason also falls back to
        // the class name; for example, an IOException gives fail_reason "IOException".
        val shareException = err as? ShareLinkException
        val failStage = shareException?.stage ?: ShareFailStage.UNKNOWN
        val resultCode = shareException?.resultCode ?: -1
        val failReason = shareException?.shortReason?.ifEmpty { null }
            ?: err.javaClass.simpleName
        val traceId = shareException?.traceId.orEmpty()
        reportShareFailure(
            failStage = failStage.wire,
            action = action,
            readable = readable,
            sessionId = sessionId,
            blockCount = selectionCount,
            resultCode = resultCode,
            failReason = failReason,
            traceId = traceId,
            metrics = shareException?.metrics,
            costMs = System.currentTimeMillis() - startMs,
        )
    }

    /**
     * The when covers all four actions with no else, so a new ShareLoadingAction does not compile
     * until it is mapped here.
     */
    fun actionToWire(action: ShareLoadingAction): String = when (action) {
        ShareLoadingAction.COPY_LINK -> "copy_link"
        ShareLoadingAction.MORE -> "more"
        ShareLoadingAction.WECHAT -> "wechat"
        ShareLoadingAction.TIMELINE -> "timeline"
    }

    /**
     * Turns a link into one UI effect. The boolean passed to ShareToWechat is true only for
     * TIMELINE, and the title is read from the share state at emit time.
     */
    fun emitShareResult(url: String, action: ShareLoadingAction) {
        val title = mutableShareState.value.sessionTitle
        when (action) {
            ShareLoadingAction.COPY_LINK -> emitEffect(ShareAction.CopyLink(url, title))
            ShareLoadingAction.MORE -> emitEffect(ShareAction.OpenSystemShare(url, title))
            ShareLoadingAction.WECHAT -> emitEffect(ShareAction.ShareToWechat(url, title, false))
            ShareLoadingAction.TIMELINE -> emitEffect(ShareAction.ShareToWechat(url, title, true))
        }
    }

    /**
     * Confirms the scope dialog with the chosen readable flag. A second confirm while
     * loadingReadable is set is ignored, so a double tap starts only one request. createShare
     * closes the scope on success, and onCopyLinkFailed clears loadingReadable on failure so the
     * user can choose again.
     */
    fun retryShare(readable: Boolean) {
        val current = mutableShareState.value
        val scope = current.scope ?: return
        if (scope.hasLoadingReadable) return
        mutableShareState.value = current.copy(scope = scope.copy(loadingReadable = readable))
        createShare(scope.pendingAction, readable)
    }

    /** 范围确认弹窗"取消"：中断在途分享流程并收起确认弹窗，不重置选择（与 dismissShareError 区分）。 */
    fun cancelShare() {
        val current = mutableShareState.value
        if (current.scope == null) return
        cancelShareJobs()
        // Only a loading link is reset; a Ready or Failed link is kept.
        mutableShareState.value = current.copy(
            scope = null,
            linkState = if (current.isLinkLoading) LinkState.Idle else current.linkState,
        )
    }

    /**
     * Clears only the pending readable choice and leaves the dialog open. It does nothing when no
     * choice is pending.
     */
    fun dismissShareError() {
        val current = mutableShareState.value
        val scope = current.scope ?: return
        if (!scope.hasLoadingReadable) return
        mutableShareState.value = current.copy(scope = scope.copy(loadingReadable = null))
    }

    /**
     * Marks the link as Failed and clears the pending readable choice so the dialog can be
     * confirmed again, then shows a toast. A later createShare with a new key replaces the Failed
     * state.
     */
    fun onCopyLinkFailed() {
        val current = mutableShareState.value
        mutableShareState.value = current.copy(
            linkState = LinkState.Failed(""),
            scope = current.scope?.copy(loadingReadable = null),
        )
        emitEffect(ShareAction.ToastRes(R.string.share_copy_link_failed))
    }


    /**
     * Cancels both the provider's request and the coroutine. The share methods call it before
     * starting or replacing share work.
     */
    fun cancelShareJobs() {
        shareRepository.cancel()
        shareJob?.cancel()
        shareJob = null
    }

    fun emitEffect(action: ShareAction) {
        // Launching lets non-suspending callers emit without waiting on the flow's buffer.
        viewModelScope.launch { mutableEffects.emit(action) }
    }

    /** 分享中的会话有新块：分享条目随之更新。 */
    fun updateShareBlocks(blocks: List<ConversationBlock>) = updateSelection(blocks)

    /** 当前会话已不是分享中的会话：重新加载分享会话的条目。 */
    fun restoreShare() {
        val state = mutableShareState.value
        val sessionId = state.sessionId ?: return
        if (!state.visible) return
        // The reload keeps the entry mode: a drawer panel selects the recent items again, while
        // other entries start with nothing selected.
        scheduleSessionLoad(sessionId, defaultSelectAll = state.isFromDrawer)
    }

    override fun onCleared() {
        cancelShareJobs()
        super.onCleared()
        // Removing the listeners ends LoginManager's callbacks into this view model; resetAll then
        // clears the store's state.
        LoginManager.removeLoginReadyListener(loginRefreshListener)
        LoginManager.removeLogoutListener(logoutListener)
        workspaceStore.resetAll()
    }

}
