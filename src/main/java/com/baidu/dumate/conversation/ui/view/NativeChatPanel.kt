/*
 * Hosts the chat screen's native message list and the home recommendations inside a host activity,
 * and routes the user's actions to the bound ChatViewModel. The panel works without a model, but
 * most actions quietly return until bindViewModel stores one. Binding starts lifecycle-aware
 * collectors that feed the timeline into the adapter and keep the home recommendations, the
 * send/stop button, the browser preview, share mode and dialogs in step with session state. Sends
 * pass through an optional host gate, and a send made before binding is held until a model
 * arrives. Adapter callbacks lead to feedback, sharing, quoting and the bottom sheets for
 * permissions, questions and execution details.
 */
package com.baidu.dumate.conversation.ui.view

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.homepage.DaziCard
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.conversation.input.AttachmentController
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.login.LoginManager
import recommend.RecommendItem
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.data.SessionState
import com.baidu.dumate.conversation.ui.BusyNegationFlow
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.adapter.NativeChatMessageAdapter
import com.baidu.dumate.conversation.ui.home.DaziMomentViewModel
import com.baidu.dumate.conversation.ui.home.HomeRecommendView
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import com.baidu.dumate.conversation.util.AttachmentUploader
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.FileAttachmentItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import sandbox.BrowserSandboxOpenRequest
import sandbox.SandboxUrlBuilder
import app.sandbox.SandboxPreview
import com.baidu.dumate.conversation.ui.browser.BrowserSandboxOpenContext
import java.util.UUID
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import com.baidu.ubc.DumateUbcManager
import app.chat.intent.IntentEvent
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.conversation.ui.action.ActionTarget
import com.baidu.dumate.conversation.ui.action.MessageActionController
import com.baidu.dumate.conversation.ui.action.MessageArea
import com.baidu.dumate.conversation.ui.action.SelectionQuote
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.question.presentation.QuestionBottomSheet
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.ui.dialog.PermissionBottomSheet
import com.baidu.dumate.location.LocationManager
import com.baidu.dumate.conversation.ui.dialog.DislikeFeedbackBottomSheet
import com.baidu.dumate.conversation.ui.dialog.ExecutionDetailBottomSheet
import com.baidu.dumate.request.MessageFeedbackRequest

/**
 * The message list and the recommendation view are attached to root only when root is a ViewGroup;
 * otherwise the panel builds them but never shows them.
 */
class NativeChatPanel(
    private val hostActivity: AppCompatActivity,
    private val root: View,
    val inputView: DuMateInputView?,
    private val actionListener: AppChatActionListener
) {

    enum class FeedbackType { LIKE, DISLIKE }

    /** 每条回复的赞/踩状态，按消息 id。 */
    val feedbackMap: MutableMap<String, FeedbackType> = mutableMapOf()

    val chatAdapter = NativeChatMessageAdapter()
    /**
     * The list is created in code rather than inflated, so its layout manager and adapter are set
     * here before init adds it to root.
     */
    val chatRecycler: RecyclerView = RecyclerView(hostActivity).apply {
        layoutManager = LinearLayoutManager(hostActivity)
        adapter = chatAdapter
    }

    /** 点数耗尽时为 true，发送前由宿主检查。 */
    var pointsExhausted = false

    /** 新消息到来时是否跟随到底部；发送后恢复跟随。 */
    var isAutoScrolling = true

    /** 发送前的宿主确认（登录、额度等），确认后调用传入的发送。 */
    var onRequestSend: ((() -> Unit) -> Unit)? = null
    /**
     * Called when the user taps the browser preview; while it is null, a tap does nothing.
     */
    var onOpenBrowserSandbox: ((BrowserSandboxOpenRequest) -> Unit)? = null

    /** 空会话（首页推荐可见）与有消息之间切换时回调。 */
    var onHomeVisibilityChanged: ((Boolean) -> Unit)? = null

    /**
     * Stays null until bindViewModel, so every action that needs a session returns early or defers
     * until then.
     */
    private var viewModel: ChatViewModel? = null
    /**
     * Holds at most one deferred send, and a newer one replaces it; bindViewModel or
     * sendPendingMessage runs it, and resetChatView drops it.
     */
    private var pendingSend: (() -> Unit)? = null
    /**
     * Every collector started by bindViewModel is kept here so the next bind or releaseResources
     * can cancel it before anything collects twice.
     */
    private val bindJobs = mutableListOf<Job>()
    /**
     * Both view models come from the activity's ViewModelProvider, so any other user of the same
     * activity store sees the same instances.
     */
    private val recommendViewModel by lazy { ViewModelProvider(hostActivity)[RecommendQueryViewModel::class.java] }
    private val daziViewModel by lazy { ViewModelProvider(hostActivity)[DaziMomentViewModel::class.java] }
    /**
     * The lambdas are read at call time, so uploads use the session of whichever model is bound at
     * that moment and stop once the activity is finishing or destroyed.
     */
    private val attachmentUploader = AttachmentUploader(
        contentResolver = hostActivity.contentResolver,
        scope = hostActivity.lifecycleScope,
        getSessionId = { viewModel?.sessionState?.value?.session?.id },
        getInputView = { inputView },
        isActive = { !hostActivity.isFinishing && !hostActivity.isDestroyed },
        shouldLimitSize = { true },
    )

    /** 空会话时显示的首页推荐（推荐条目或搭子卡片）。 */
    val recommendView = HomeRecommendView(hostActivity)

    /**
     * recommendView must be declared above this block, because property initializers and init
     * blocks run in declaration order; messageActionController, declared later, is only reached
     * from lambdas that run after construction.
     */
    init {
        (root as? ViewGroup)?.addView(
            chatRecycler,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        (root as? ViewGroup)?.addView(
            recommendView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        recommendView.onItemClick = ::onRecommendClick
        // A refresh tap is reported first, and then the recommendation model restores its pending
        // page.
        recommendView.onRefreshClick = { DumateUbcManager.reportTryContentRefresh(); recommendViewModel.restoreFromPending() }
        recommendView.onItemExposure = RecommendItemReporter
        // Like and dislike taps go through rateReply, which decides between submitting, cancelling
        // and opening the reason sheet.
        chatAdapter.feedbackListener = { messageId, traceId, liked, update -> rateReply(messageId, traceId, liked, update) }
        chatAdapter.assistantShare = { block -> enterShareFromAssistant(block.key) }
        chatAdapter.blockRetry = { blockId -> viewModel?.handleIntent(IntentEvent.EnterForMomentEvent("", blockId)) }
        chatAdapter.shareSelectListener = ::sendContinueMessage
        // 回复底栏的复制：同长按菜单的复制，回复的文本进剪贴板并提示。
        chatAdapter.replyAction = { text, _ -> messageActionController.copyMessageText(ActionTarget("", MessageArea.ANSWER_TEXT, false, text)) }
        // 限流卡片的升级按钮：打开升级页，同升级横幅。
        chatAdapter.stopListener = { DuMateWebActivity.start(hostActivity, PointsQuotaManager.buildGenericUpgradeUrl(), "", false) }
        // 追问与深度思考引导的点击：经会话 ViewModel 发出，结果回给按钮（成功即隐藏）。
        chatAdapter.revealConfirm = { _, item, onResult -> viewModel?.let { FollowUpSender(it, item.query, onResult)() } ?: onResult(false) }
        // Both a bound model and an auto-send query are required; otherwise onResult(false)
        // reports failure and the guide stays visible.
        chatAdapter.permissionRequest = { _, guide, onResult ->
            val query = guide.autoSendQuery
            viewModel?.takeIf { query != null }?.let { DeepThinkSender(it, query!!, onResult)() } ?: onResult(false)
        }
        // 点击回复的步骤：执行详情弹窗，跟随该回复的实时步骤。
        chatAdapter.blockSend = { blockId, index, parts, title, completed, finalAnswer, onDismiss ->
            ExecutionDetailBottomSheet().apply {
                showParts(parts, title, completed, finalAnswer)
                openBlock(blockId, index)
                onDismiss?.let { setOnDismissCallback(it) }
            }.show(hostActivity.supportFragmentManager, EXECUTION_DETAIL_SHEET_TAG)
        }
    }

    /** 首页推荐条目：咖啡卡片登录后打开组队页；未登录先登录；已登录以推荐语发问，发出后上报。 */
    private fun onRecommendClick(item: RecommendItem, index: Int) {
        // An item id of -1 marks the coffee entry, which needs a login and never sends a prompt.
        if (item.itemId == -1L) {
            DumateUbcManager.reportTeamUpForCoffeeClick()
            return LoginManager.loginIfNeeded(hostActivity, null, null, CoffeeLoginCallback(hostActivity))
        }
        // A logged-out user is sent to login and the click is not replayed here.
        if (!LoginManager.isLoggedIn()) return LoginManager.startLogin(hostActivity, null, null, SetupHomeRecommendLoginCallback())
        // The click goes through sendMessage, so the host gate and the pending-send rules also
        // apply to recommendation clicks; the report runs once the session and trace ids are
        // resolved.
        sendMessage(item.query, emptyList(), emptyList(), item.skillNames, item.pluginNames, emptyList(), emptyMap(), emptyList(),
            RequestHeaders.generateRequestId(), "", AskSource.fromPassiveType(PassiveAskType.DIALOG_RECOMMENDATION, null),
            { sessionId, traceId -> DumateUbcManager.reportTryContent(item.itemId, item.query, index, sessionId, traceId, item.isAttributionHit) }, emptyList())
    }

    /** 赞直接提交（再点一次取消）；踩先弹出原因面板，提交后才发出。 */
    private fun rateReply(messageId: String, traceId: String, liked: Boolean, update: (Boolean) -> Unit) {
        // Rating needs a bound model and a live session id; without either, the tap is ignored and
        // the button is not updated.
        val model = viewModel ?: return
        val sessionId = model.sessionState.value.session?.id ?: return
        // The previous state drives the toggle: a like over an existing LIKE cancels it, and a
        // dislike always opens the reason sheet, which receives the previous state.
        val previous = feedbackMap[messageId]
        if (!liked) {
            DislikeFeedbackBottomSheet().apply {
                // The button is updated only when the sheet reports a non-null state, so
                // dismissing the sheet without submitting leaves it unchanged.
                setOnSubmitListener(FeedbackDislikeCallback(previous, model, messageId, this@NativeChatPanel, traceId, sessionId) { state ->
                    if (state != null) update(state)
                })
            }.show(hostActivity.supportFragmentManager, "dislike_feedback")
            return
        }
        // A second like tap sends THUMBS_UP with CANCEL, forgets the entry and clears the adapter
        // state, but does not call update.
        if (previous == FeedbackType.LIKE) {
            model.submitFeedback(messageId, MessageFeedbackRequest.Rating.THUMBS_UP, MessageFeedbackRequest.ActionType.CANCEL)
            feedbackMap.remove(messageId)
            chatAdapter.setFeedbackState(messageId, null)
            return
        }
        // First like: it is submitted, recorded in feedbackMap (handleFeedbackResult checks that
        // the session still matches) and shown both in the adapter and through the caller's
        // update.
        model.submitFeedback(messageId, MessageFeedbackRequest.Rating.THUMBS_UP)
        handleFeedbackResult(sessionId, messageId, true)
        chatAdapter.setFeedbackState(messageId, true)
        update(true)
    }

    /** 回复下方的分享按钮：从该回复起进入分享选择。 */
    private fun enterShareFromAssistant(blockId: String) {
        // Share mode is started only while a session id exists.
        val model = viewModel ?: return
        val sessionId = model.sessionState.value.session?.id ?: return
        model.handleIntent(IntentEvent.EnterFromAssistantEvent(sessionId, blockId))
    }

    fun setVisibility(visibility: Int) {
        root.visibility = visibility
    }

    fun getChatViewModel(): ChatViewModel? = viewModel

    /** 绑定会话 ViewModel：消息列表、离线/分享/加载状态、会话事件与首页推荐随生命周期收集。 */
    fun bindViewModel(activity: AppCompatActivity, model: ChatViewModel, inputView: DuMateInputView) {
        viewModel = model
        bindJobs.forEach { it.cancel() }
        bindJobs.clear()
        // repeatOnLifecycle(STARTED) stops this collection when the activity drops below STARTED
        // and restarts it on return, so the list does not update in the background.
        bindJobs += activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.timelineItems.collect { blocks ->
                    chatAdapter.submitBlocks(blocks)
                    // An empty timeline means a fresh session, so the recommendations show and the
                    // host is told true; any message hides them.
                    recommendView.visibility = if (blocks.isEmpty()) View.VISIBLE else View.GONE
                    onHomeVisibilityChanged?.invoke(blocks.isEmpty())
                    if (isAutoScrolling) scrollToBottom()
                }
            }
        }
        bindJobs += activity.lifecycleScope.launch { activity.observeTodos(model, this@NativeChatPanel) }
        bindJobs += activity.lifecycleScope.launch { QuestionPermissionLifecycleBlock(activity, model, this@NativeChatPanel).observe() }
        // While the session's turn runs the send button is the stop button.
        bindJobs += activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The inputView here is the parameter, which shadows the property; a non-idle
                // session switches its send button to stop.
                BusyNegationFlow(model.sessionState).collect { idle -> inputView?.setConversationRunning(!idle) }
            }
        }
        // The cloud browser the agent opened shows above the input.
        bindJobs += activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only a change of the preview itself goes through, so other session-state
                // emissions do not reconnect or release the preview view.
                model.sessionState.map { it.browserSandboxPreview }.distinctUntilChanged().collect { showBrowserSandboxPreview(it) }
            }
        }
        bindJobs += activity.lifecycleScope.launch { collectSessionDialogDismissals(activity, model) }
        bindJobs += activity.lifecycleScope.launch { collectShareSelection(activity, model) }
        bindJobs += activity.lifecycleScope.launch { collectShareEnabled(activity, model) }
        bindJobs += activity.lifecycleScope.launch {
            LifecycleCollectJob.run(activity, recommendViewModel, daziViewModel, this@NativeChatPanel)
        }
        bindJobs += activity.lifecycleScope.launch { WorkspaceLifecycleJob.run(activity, model, recommendViewModel) }
        bindJobs += activity.lifecycleScope.launch { LifecycleObserveCoroutine(activity, daziViewModel, recommendViewModel, model).invoke(this) }
        // A send that arrived before the model was bound goes out now.
        sendPendingMessage()
    }

    /** 浏览器沙箱预览：有预览时连接，点击在半屏中观看，连接断开时收起。 */
    private fun showBrowserSandboxPreview(preview: SandboxPreview?) {
        // Without an input view there is nowhere to show the preview, so nothing is connected.
        val input = inputView ?: return
        val view = input.browserSandboxPreviewView
        input.setBrowserSandboxPreviewVisible(preview != null)
        // A null preview hides the view and releases its connection.
        if (preview == null) return view.release()
        // Both callbacks are set before connect, so a failure during connect already hides the
        // preview.
        view.onConnectionFailed = { input.setBrowserSandboxPreviewVisible(false) }
        view.onTapPreview = {
            val context = BrowserSandboxOpenContext(UUID.randomUUID().toString(), preview.sessionId, preview.sandboxId,
                false, BrowserSandboxOpenContext.Source.PREVIEW, preview.traceId)
            val url = SandboxUrlBuilder.buildHalfScreenUrl(preview.wsUrl, preview.password, preview.sessionId, preview.traceId, preview.sandboxId)
            onOpenBrowserSandbox?.invoke(BrowserSandboxOpenRequest(context, url, halfScreen = true))
        }
        view.connect(preview.wsUrl, preview.password)
    }

    fun scrollToBottom() {
        // An empty adapter is skipped; with 5 items, the list scrolls to position 4.
        val count = chatAdapter.itemCount
        if (count > 0) chatRecycler.scrollToPosition(count - 1)
    }

    /** 搭子卡片加载中时显示的卡片。 */
    fun updateMessages(cards: List<DaziCard>) {
        recommendView.bindCards(cards)
    }

    /** 恢复新消息跟随到底部。 */
    fun resetFollowState() {
        isAutoScrolling = true
    }

    /** 会话 todo 显示在输入框上方的任务进度区。 */
    fun setTodos(todos: List<TodoItemBean>) {
        // Busy is passed as true only when a model is bound and its session reports busy.
        inputView?.setTodos(todos, viewModel?.sessionState?.value?.isBusy == true)
    }

    fun updateTodos(state: SessionState) = setTodos(state.todos)

    /** 新加入的附件：上传并解析。 */
    fun dispatchItemClick(item: Attachment) {
        attachmentUploader.uploadItem(item)
    }

    /** 解析失败重试：已上传的附件只重新解析。 */
    fun notifyItemSelected(item: Attachment) {
        // Existing comment: the item is already uploaded, so only parsing is started again.
        attachmentUploader.startUpload(item)
    }

    fun removeAttachment(attachmentId: String) {
        attachmentUploader.cancelUpload(attachmentId)
    }

    fun resetAttachmentPreview() {
        attachmentUploader.cancelAll()
    }

    fun refreshRecommend() {
        recommendViewModel.refreshPage()
    }

    fun refreshRecommendQuery() {
        recommendViewModel.loadHitRecommendations()
    }

    fun refreshRecommendAndDazi() {
        recommendViewModel.refreshPage()
        daziViewModel.ensureLoaded()
    }

    fun clearMessages() {
        // Clears only the adapter; unlike resetChatView, feedback, the follow flag and any pending
        // send are kept.
        chatAdapter.clear()
    }

    /** 新会话：清空列表、恢复跟随、丢弃未发出的消息。 */
    fun resetChatView() {
        pendingSend = null
        feedbackMap.clear()
        isAutoScrolling = true
        chatAdapter.clear()
    }

    fun releaseResources() {
        // Cancels collectors and uploads but keeps viewModel and pendingSend, so bindViewModel can
        // start over.
        bindJobs.forEach { it.cancel() }
        bindJobs.clear()
        attachmentUploader.cancelAll()
    }

    fun sendPendingMessage() {
        // A send goes out only when something is pending and a model is bound; pendingSend is
        // cleared before it runs so it is sent at most once.
        val send = pendingSend ?: return
        if (viewModel == null) return
        pendingSend = null
        send()
    }

    /** 发送一条消息（文本 + 已上传附件 + 技能/插件）；宿主确认后才真正发出，未绑定会话时先挂起。 */
    fun sendMessage(
        text: String,
        attachments: List<AttachmentItem>,
        files: List<FileAttachmentItem>,
        skills: List<String>,
        plugins: List<String>,
        pluginNames: List<String>,
        invokeWays: Map<String, String>,
        extraFileParts: List<SessionPromptAsyncRequest.FilePart>,
        traceId: String,
        requestSource: String,
        askSource: AskSource,
        callback: ((String, String) -> Unit)?,
        quotes: List<InputQuote>,
    ) {
        // File parts are built when sendMessage is called, before the gate, so later attachment
        // changes do not affect this send; extraFileParts come after the attachment parts.
        val fileParts = AttachmentController.buildFileParts(hostActivity, attachments, files) + extraFileParts
        // Sending turns follow mode back on and clears the input, so the reply scrolls into view.
        val doSend: () -> Unit = {
            isAutoScrolling = true
            inputView?.clearForSend()
            viewModel?.sendPrompt(
                text = text,
                fileParts = fileParts,
                skillNames = skills,
                pluginIds = plugins,
                invokeWays = invokeWays,
                requestId = traceId,
                requestSource = requestSource,
                askSource = askSource,
                onSessionResolved = callback,
                quotes = quotes,
            )
        }
        // Whether a model exists is checked when the gate approves, not when sendMessage was
        // called, so a model bound while the host was confirming is used.
        val send: () -> Unit = {
            if (viewModel == null) pendingSend = doSend else doSend()
        }
        val gate = onRequestSend
        // With a gate, nothing is sent until the host calls the passed send; a host that never
        // calls it drops the message.
        if (gate != null) gate(send) else send()
    }

    /**
     * 发送“继续”消息。
     */
    private fun sendContinueMessage() {
        // Goes straight to the model with a fresh request id and the "continue" source; it skips
        // the host gate and the pending stash, and does nothing without a model.
        getChatViewModel()?.sendPrompt(
            text = "继续",
            requestId = RequestHeaders.generateRequestId(),
            requestSource = "continue",
            onSessionResolved = ::reportContinueTrace
        )
    }

    private fun expandAndFocusInput(input: DuMateInputView) {
        input.expandAndFocus()
        // 延迟再次执行
        input.postDelayed({
            input.expandAndFocus()
        }, 120)
    }

    private suspend fun collectPermissionReplies(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Each reply is added as a local message after the last user message, and the scroll is
        // posted so it runs after the list has laid out the new item.
        viewModel.permissionUpdateFlow.collect { update ->
            val lastUserMessage = chatAdapter.findLastUserMessage()
            chatAdapter.insertLocalReplyMessageAfter(lastUserMessage, update.assistantReply)
            chatRecycler.post {
                chatAdapter.viewBinding
                    .scrollToPosition(chatAdapter.itemCount - 1)
            }
        }
    }

    private suspend fun collectSessionDialogDismissals(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Events for any session other than the workspace's active one are ignored.
        viewModel.sessionEvents.collect { event ->
            val activeSessionId = viewModel.workspaceState.value.activeSessionId
            if (event.sessionId != activeSessionId) return@collect
            val currentFragment = activity.supportFragmentManager
                .findFragmentByTag(event.fragment.tag)
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state, where a plain dismiss would throw.
            if (currentFragment is DialogFragment) {
                currentFragment.dismissAllowingStateLoss()
            }
        }
    }

    private fun reportContinueTrace(sessionId: String, traceId: String) {
        DumateUbcManager.reportContinue(sessionId, traceId)
    }

    private suspend fun collectShareSelection(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.shareState.collect { state ->
            val selectable = state.visible
            // The ids of all share items become the selectable set, whatever the local name says;
            // the actual selection comes from selectedBlockIds.
            val selectedIds = state.items.mapTo(mutableSetOf()) { it.blockId }
            chatAdapter.setShareSelectMode(
                enabled = selectable,
                selectableIds = selectedIds,
                selectedIds = state.selectedBlockIds
            )
        }
    }

    private suspend fun collectShareEnabled(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Sharing in the adapter is enabled only while the model reports the session ready.
        viewModel.sessionReady.collect { ready ->
            chatAdapter.setShareEnabled(ready)
        }
    }

    /** 消息长按/选段操作：编辑回填、引用、选段引用与长按分享。 */
    private val messageActionController = MessageActionController(chatRecycler, chatAdapter).apply {
        setOnEditListener(ActionStartRef(this@NativeChatPanel))
        setOnQuoteListener(ActionEndRef(this@NativeChatPanel))
        setOnQuoteReadyListener(MenuActionRef(this@NativeChatPanel))
        setOnShareListener(ShareLongPressRef(this@NativeChatPanel))
        setVisibleBoundsProvider(VisibleRectProvider(this@NativeChatPanel))
        attach()
    }

    /** 引用整条消息：作为引用加入输入框并聚焦。 */
    fun backfillQuoteFromTarget(target: ActionTarget) {
        val input = inputView ?: return
        input.addQuote(InputQuote(text = target.copyText, sourceMessageID = target.blockId, sourceRole = roleOf(target.area)))
        input.expandAndFocus()
    }

    /** 引用选中的片段。 */
    fun backfillQuoteFromSelection(quote: SelectionQuote) {
        val input = inputView ?: return
        // The role comes from the adapter's stored info for the source block, or "assistant" when
        // none is found.
        input.addQuote(InputQuote(text = quote.text, sourceMessageID = quote.sourceBlockId, sourcePartID = quote.partId, sourceRole = chatAdapter.findMessageInfo(quote.sourceBlockId)?.role?.raw ?: "assistant"))
        input.expandAndFocus()
    }

    /** 编辑提问：把问题文本回填到输入框。 */
    fun backfillQueryForEdit(target: ActionTarget) {
        val input = inputView ?: return
        input.setText(target.copyText)
        input.expandAndFocus()
    }

    /** 长按进入分享：用户消息从提问起选，助手消息从该回复起选。 */
    internal fun enterShareFromLongPress(target: ActionTarget) {
        val model = viewModel ?: return
        val sessionId = model.sessionState.value.session?.id ?: return
        // Long-pressing a question starts the selection from the user's message; any other area
        // starts from the reply.
        model.handleIntent(
            if (target.area == MessageArea.QUERY) IntentEvent.EnterFromUserEvent(sessionId, target.blockId)
            else IntentEvent.EnterFromAssistantEvent(sessionId, target.blockId)
        )
    }

    /** 反馈提交后记下该回复的赞/踩。 */
    fun handleFeedbackResult(sessionId: String, messageId: String, liked: Boolean) {
        // A result that arrives after a switch to another session is dropped, so it cannot mark a
        // message in the wrong conversation.
        if (viewModel?.sessionState?.value?.session?.id != sessionId) return
        feedbackMap[messageId] = if (liked) FeedbackType.LIKE else FeedbackType.DISLIKE
    }

    /** 会话标题变化：更新宿主页标题。 */
    fun handleTitleChange(text: String) {
        val host = hostActivity
        // The chat activity has its own title setter; any other host uses the standard activity
        // title.
        if (host is DuMateChatActivity) host.setTitleText(text) else host.title = text
    }

    /** 消息列表在屏幕上的可见区域（选段菜单据此定位）。 */
    internal fun conversationVisibleRect(): Rect = Rect().also { chatRecycler.getGlobalVisibleRect(it) }

    /** 当前会话的权限申请：弹出权限面板，回复经会话 ViewModel 提交。 */
    fun handlePermissionUpdate(event: OpencodeEvent.PermissionUpdated) {
        // The agent's get_location tool asks through a permission: the device's fix, or the refusal, is the reply.
        if (event.permissionType == GET_LOCATION) {
            // Location requests open no sheet; the location manager's success or refusal callback
            // sends the reply through the model.
            val model = viewModel ?: return
            LocationManager.requestLocation(hostActivity, PermissionLocationCallback(model, event), PermissionRejectCallback(model, event), event.sessionID, event.requestID)
            return
        }
        val fragments = hostActivity.supportFragmentManager
        // Showing a fragment after state is saved would throw, so the event is skipped instead.
        if (fragments.isStateSaved) return
        (fragments.findFragmentByTag(PERMISSION_SHEET_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        val sheet = PermissionBottomSheet.newInstance(event)
        // The reply is first sent to the model and then reported through onPermissionReplied, in
        // that order.
        sheet.setReplyCallback { requestId, reply ->
            viewModel?.replyPermission(requestId, reply)
            viewModel?.onPermissionReplied(reply)
        }
        sheet.show(fragments, PERMISSION_SHEET_TAG)
    }

    /** 正在加载更早的历史消息。 */
    val isLoadingHistory: Boolean
        get() = viewModel?.sessionState?.value?.loadingEarlier == true

    /** 加载历史期间的消息更新：只刷新列表，不跟随到底部。 */
    fun setMessagePairs(pair: Pair<List<ConversationBlock>, SessionState>) {
        // The SessionState half is ignored and the list does not scroll, so the user keeps their
        // place while earlier history loads.
        chatAdapter.submitBlocks(pair.first)
    }

    /** 消息与会话状态更新：刷新列表与任务进度，跟随时滚到底部。 */
    fun applyMessageList(items: List<ConversationBlock>, state: SessionState) {
        chatAdapter.submitBlocks(items)
        updateTodos(state)
        // Scrolls only while follow mode is on; resetFollowState and each send turn it back on.
        if (isAutoScrolling) scrollToBottom()
    }

    private fun roleOf(area: MessageArea): String = if (area == MessageArea.QUERY) "user" else "assistant"

    /** 当前会话的提问：弹出问题面板，答案经会话 ViewModel 提交，展示时机跟随会话状态。 */
    fun handleOpencodeEvent(event: OpencodeEvent.QuestionAsked) {
        val model = viewModel ?: return
        val fragments = hostActivity.supportFragmentManager
        // As with permissions, a saved state skips the question, and an older sheet with the same
        // tag is closed so only one is open.
        if (fragments.isStateSaved) return
        (fragments.findFragmentByTag(QUESTION_SHEET_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        val sheet = QuestionBottomSheet.newInstance(event.requestID, event.title.orEmpty(), event.questions.orEmpty())
        sheet.submitListener = QuestionAnswerCallback(event, "", event.skillName, "", "", hostActivity, model, sheet)
        sheet.show(fragments, QUESTION_SHEET_TAG)
        // This job lives in the activity's lifecycle scope and not in bindJobs, so rebinding or
        // releaseResources does not cancel it.
        hostActivity.lifecycleScope.launch { watchQuestionTiming(model, event, sheet) }
    }

    /** 任务进度区的文字：进行中的那条 todo。 */
    fun getMessageText(state: SessionState): String =
        state.todos.firstOrNull { it.status == "in_progress" }?.content.orEmpty()

    /** 有 todo 时显示任务进度区。 */
    fun isMessageVisible(state: SessionState): Boolean = state.todos.isNotEmpty()

    /** 首页置顶的搭子卡片（没有则为 null）。 */
    var currentMessage: DaziCard? = null

    /**
     * The tags let each handler find and replace its own earlier sheet; GET_LOCATION is compared
     * against the permission type of the event.
     */
    private companion object {
        const val PERMISSION_SHEET_TAG = "permission"
        const val GET_LOCATION = "get_location"
        const val QUESTION_SHEET_TAG = "question"
        const val EXECUTION_DETAIL_SHEET_TAG = "execution_detail"
    }
}
