/*
 * Drives the native chat screen for the chat activity. When an input view is bound, it gets the
 * activity-scoped ChatViewModel, wires the panel's callbacks to the activity, and starts
 * coroutines that mirror the session title and react to points-exceeded errors. Choosing a session
 * through setActionListener loads it in the view model, pushes the remote-device settings and
 * refreshes the points quota. scrollToBottom returns everything to a fresh cloud chat. Remote
 * settings written before a view model exists are kept in the pending fields, and a generation
 * counter lets device lookups for an older session discard their results.
 */
package com.baidu.dumate.conversation.delegate

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.report.AnalyticsReporter
import app.report.RequestTimer
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.view.NativeChatPanel
import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.PointsQuotaRequest
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.DuMateUpgradeBanner
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class NativeChatDelegate(
    private val activity: DuMateChatActivity,
    private val panel: NativeChatPanel,
    private val upgradeBanner: DuMateUpgradeBanner,
) : ChatDelegate {
    private var viewModel: ChatViewModel? = null
    private var inputView: DuMateInputView? = null
    /**
     * Set only by stopStreaming, which the pause button also calls, and cleared by scrollToBottom.
     * Callers read it through isStopRequested.
     */
    private var stopRequested = false
    /**
     * Becomes true when a session target is applied and false on scrollToBottom. canSend returns
     * it directly.
     */
    private var sessionStarted = false
    /**
     * Last values passed to setSessionInfo, kept so bindInputView can replay them into a view
     * model created later. setSessionInfo overwrites all five together, so an omitted argument
     * resets its field to null.
     */
    private var pendingRemoteDeviceId: String? = null
    private var pendingRemoteDeviceName: String? = null
    private var pendingRemoteDirectory: String? = null
    private var pendingRemoteEnabled = false
    private var pendingRemoteFlag: Boolean? = null
    /**
     * Collectors started in bindInputView. Each observe method cancels its previous job first, and
     * detach cancels both, so a rebind never leaves two collectors running.
     */
    private var titleJob: Job? = null
    private var pointsExceededJob: Job? = null
    /**
     * Session id whose points-exceeded error already triggered a quota refresh. It is cleared by
     * scrollToBottom.
     */
    private var lastPointsExceededSessionId: String? = null
    /**
     * Incremented on each applySessionTarget. Coroutines capture the value and drop their result
     * once it has moved on. Example: targets A then B get generations 1 and 2, so A's device
     * lookup finishing late sees 1 != 2 and returns.
     */
    private var sessionLoadGeneration: Long = 0

    /**
     * Loads the chosen session and sets the title, drawer selection and input state synchronously.
     * For remote-control targets with a device id, it then resolves the device name in the
     * background, writes the remote settings again and checks whether the device is online.
     */
    private fun applySessionTarget(target: SessionTarget) {
        sessionLoadGeneration += 1
        val gen = sessionLoadGeneration
        val deviceId = target.deviceId
        // Non-remote targets clear the device fields. The flag argument is left null here, so the
        // online state stays unknown until checkDeviceOnline reports.
        setSessionInfo(
            target.remoteControl,
            if (target.remoteControl) deviceId else null,
            if (target.remoteControl) target.deviceName else null,
            if (target.remoteControl) target.directory else null,
        )
        // RUNNING and RETRY both count as a running conversation, here and for the input view
        // below.
        viewModel?.loadSession(
            sessionID = target.sessionId,
            knownRunning = target.status == DrawerItem.Task.Status.RUNNING ||
                target.status == DrawerItem.Task.Status.RETRY,
        )
        viewModel?.cacheSessionTitle(target.sessionId, target.title)
        sessionStarted = true
        val title = target.title ?: activity.getString(R.string.chat_new_title)
        activity.setTitleText(title)
        activity.historyDrawerDelegate?.historyDrawerView?.selectedSessionId = target.sessionId
        inputView?.setConversationRunning(
            target.status == DrawerItem.Task.Status.RUNNING ||
                target.status == DrawerItem.Task.Status.RETRY,
        )
        inputView?.resetInput()
        // Cloud sessions, and remote sessions without a device id, need no device lookup.
        if (!target.remoteControl) return
        if (deviceId.isNullOrEmpty()) return

        activity.lifecycleScope.launch {
            // A name carried by the target is used as is. Otherwise the device list is fetched,
            // and a failed fetch or a missing device falls back to an empty string, which is
            // passed on as a null source.
            val deviceName = target.deviceName ?: runCatching {
                WwsBusinessClient.getDevices().firstOrNull { it.deviceId == deviceId }?.deviceName ?: ""
            }.getOrDefault("")
            // A newer session was loaded meanwhile; drop this result.
            if (gen != sessionLoadGeneration) return@launch
            setSessionInfo(
                hasPendingInfo = true,
                text = deviceId,
                source = deviceName.takeIf { it.isNotEmpty() },
                traceId = target.directory,
            )
            checkDeviceOnline(deviceId, gen)
        }
    }

    /**
     * Reports online only if the device list holds this id with online set; a failed fetch counts
     * as offline. The result goes to both the activity and the view model, unless a newer session
     * target was applied meanwhile.
     */
    private fun checkDeviceOnline(deviceId: String, gen: Long) {
        activity.lifecycleScope.launch {
            val online = runCatching {
                WwsBusinessClient.getDevices().any { it.deviceId == deviceId && it.online }
            }.getOrDefault(false)
            if (gen != sessionLoadGeneration) return@launch
            activity.updateDeviceOnline(online)
            viewModel?.setDeviceOnline(online)
        }
    }

    /**
     * Logged-out users get the banner hidden and no request. After loading, the sessionId property
     * (the view model's current session) is compared with the session the request was made for,
     * and a mismatch hides the banner instead of applying a stale quota. With navigateOnExhausted
     * set, the result is also passed to openUpgradePage after the banner update.
     */
    private fun refreshPointsQuota(
        expectedSessionId: String?,
        navigateOnExhausted: Boolean = false,
    ) {
        if (!LoginManager.isLoggedIn()) {
            upgradeBanner.hide()
            return
        }
        activity.lifecycleScope.launch {
            val result = PointsQuotaManager.loadQuota(
                upgradeBanner = upgradeBanner,
                onQuotaLoaded = MembershipLevelUpdater(PointsQuotaManager),
                sessionId = expectedSessionId,
            )
            // The user switched sessions while the quota was loading.
            if (sessionId != expectedSessionId) {
                upgradeBanner.hide()
                return@launch
            }
            handleQuota(result)
            if (navigateOnExhausted) {
                PointsQuotaManager.openUpgradePage(activity, result)
            }
        }
    }

    /**
     * Maps each session state to a trigger. The trigger holds the session id when the state error
     * or any message error is a points-exceeded error, and null otherwise or for an empty id.
     * isLive is true when the error is on the state itself. distinctUntilChanged drops repeated
     * triggers.
     */
    private fun observePointsExceededError(model: ChatViewModel) {
        pointsExceededJob?.cancel()
        pointsExceededJob = activity.lifecycleScope.launch {
            model.sessionState
                .map { state ->
                    val pointsExceeded = MessageInfo.ErrorFactory.isPointsExceededError(state.error) ||
                        state.messages.any { message ->
                            MessageInfo.ErrorFactory.isPointsExceededError(message.error)
                        }
                    val sessionId = state.session?.id?.takeIf {
                        it.isNotEmpty() && pointsExceeded
                    }
                    PointsExceededTrigger(sessionId, MessageInfo.ErrorFactory.isPointsExceededError(state.error))
                }
                .distinctUntilChanged()
                .collect { (sessionId, isLive) ->
                    if (sessionId != null &&
                        (sessionId != lastPointsExceededSessionId || isLive)
                    ) {
                        // A session refreshes once for old message errors, but a live error
                        // refreshes again and navigates. Example: (s1, true) refreshes and
                        // navigates. A later (s1, false), after the live error clears, is skipped.
                        // Switching to (s2, false) refreshes without navigating.
                        lastPointsExceededSessionId = sessionId
                        refreshPointsQuota(sessionId, navigateOnExhausted = isLive)
                    }
                }
        }
    }

    /**
     * Keeps the activity title in step with the session title. The new-chat string is shown while
     * the title is null or empty.
     */
    private fun observeTitle(model: ChatViewModel) {
        titleJob?.cancel()
        titleJob = activity.lifecycleScope.launch {
            model.sessionState
                .map { it.session?.title.orEmpty() }
                .distinctUntilChanged()
                .collect { title ->
                    activity.setTitleText(title.ifEmpty { activity.getString(R.string.chat_new_title) })
                }
        }
    }

    private fun initUpgradeBanner() {
        PointsQuotaManager.bindUpgradeBanner(
            activity = activity,
            upgradeBanner = upgradeBanner,
        )
    }

    /**
     * Records the remote-device settings in the pending fields and forwards them to the view model
     * if one is bound. hasPendingInfo maps to enableWss, text to the device id, source to the
     * device name, traceId to the directory and flag to the online state.
     */
    private fun setSessionInfo(
        hasPendingInfo: Boolean,
        text: String? = null,
        source: String? = null,
        traceId: String? = null,
        flag: Boolean? = null,
    ) {
        pendingRemoteEnabled = hasPendingInfo
        pendingRemoteDeviceId = text
        pendingRemoteDeviceName = source
        pendingRemoteDirectory = traceId
        pendingRemoteFlag = flag
        viewModel?.updateSessionSettings(
            enableWss = hasPendingInfo,
            targetDeviceId = text,
            targetDeviceName = source,
            directory = traceId,
            targetDeviceOnline = flag,
        )
    }

    /** 远程设备信息（设备 id、名称、目录、在线）写入会话设置。 */
    fun updateDeviceInfo(enabled: Boolean, deviceId: String?, deviceName: String?, directory: String?, online: Boolean?) =
        setSessionInfo(enabled, deviceId, deviceName, directory, online)

    /** 同 [updateDeviceInfo]，在线状态留空（未知）。 */
    fun setSessionInfoDefault(isUserChange: Boolean, deviceId: String?, hostName: String?, directory: String?) =
        setSessionInfo(isUserChange, deviceId, hostName, directory)

    /**
     * Sends the elapsed value of the appLaunch timer to both reporters: divided by 1000 for
     * analytics, and unchanged as uiReadyCost for the UBC report. Nothing is sent when the timer
     * yields null.
     */
    private fun reportUiReady() {
        val totalMs = RequestTimer.elapsedSince("appLaunch") ?: return
        AnalyticsReporter.reportAnalytics(
            type = "app.startup",
            subtype = "ui_ready_cost",
            data = mapOf("total" to totalMs / 1000.0),
        )
        DumateUbcManager.reportAppStartResult(result = "success", uiReadyCost = totalMs)
    }

    /**
     * isStreaming, title and sessionId read the current state value, so they are false or null
     * until bindInputView has created the view model.
     */
    override val isStreaming: Boolean
        get() = viewModel?.sessionState?.value?.isBusy == true
    override val canSend: Boolean
        get() = sessionStarted

    override val title: String?
        get() = viewModel?.sessionState?.value?.session?.title
    override val sessionId: String?
        get() = viewModel?.sessionState?.value?.session?.id

    /**
     * The view model comes from the activity's ViewModelProvider, so a rebind gets the same
     * instance. Pending remote settings are replayed before the panel binds, but only when remote
     * mode was enabled.
     */
    override fun bindInputView(inputView: DuMateInputView) {
        val model = ViewModelProvider(activity)[ChatViewModel::class.java]
        viewModel = model
        this.inputView = inputView

        if (pendingRemoteEnabled) {
            model.updateSessionSettings(
                enableWss = true,
                targetDeviceId = pendingRemoteDeviceId,
                targetDeviceName = pendingRemoteDeviceName,
                directory = pendingRemoteDirectory,
                targetDeviceOnline = pendingRemoteFlag,
            )
        }

        // The stop button ends the running turn on the server.
        inputView.setOnPauseClickListener {
            stopStreaming()
            model.closeSession()
        }
        model.logReason("native_attach")
        panel.setVisibility(View.VISIBLE)
        panel.bindViewModel(activity, model, inputView)
        // Sending goes through the activity's pre-send check. The panel's doSend runs only from
        // its onConfirmed callback.
        panel.onRequestSend = { doSend: () -> Unit ->
            activity.checkBeforeSend(onConfirmed = { doSend() })
        }
        panel.onOpenBrowserSandbox = { request ->
            activity.openBrowserSandbox(request)
        }
        panel.onHomeVisibilityChanged = { visible ->
            activity.setHomeVisible(visible)
            if (!visible) activity.updateNewChatVisibility()
        }
        initUpgradeBanner()
        observeTitle(model)
        observePointsExceededError(model)
        model.onScreenResumed()
        activity.scheduleDecorPost()
        reportUiReady()
    }

    override fun attach(item: Attachment) {
        panel.dispatchItemClick(item)
    }

    override fun setToken(token: String?) {
        token?.let { viewModel?.loadSession(it) }
    }

    override fun clearConversation() {
        panel.refreshRecommend()
    }

    override fun refreshWelcome() {
        panel.refreshRecommendQuery()
    }

    override fun loadHistory() {
        viewModel?.onForeground()
    }

    /**
     * Resets to a fresh chat: session, stop and points state, the workspace, title, drawer
     * selection, input, banner and the panel's chat view. With sessionStarted false, canSend stays
     * false until a session target is applied again.
     */
    override fun scrollToBottom() {
        panel.resetAttachmentPreview()
        sessionStarted = false
        stopRequested = false
        viewModel?.disposeWorkspace()
        // A new chat runs in the cloud: the previous task's device is not carried over.
        setSessionInfo(false)
        // With this cleared, a points-exceeded error carrying the same session id triggers a quota
        // refresh again.
        lastPointsExceededSessionId = null
        activity.setTitleText(activity.getString(R.string.chat_new_title))
        activity.historyDrawerDelegate?.historyDrawerView?.selectedSessionId = null
        inputView?.setConversationRunning(false)
        inputView?.resetInput()
        upgradeBanner.hide()
        panel.pointsExhausted = false
        panel.resetChatView()
    }

    override fun cancelRequest() {
        panel.clearMessages()
        viewModel?.closeSession()
    }

    override fun dismissKeyboard() {
        inputView?.collapseInput()
        panel.refreshRecommendAndDazi()
    }

    /**
     * Stops both collectors and hides the panel. The view model reference and the pending settings
     * are kept, so a later bindInputView reuses them.
     */
    override fun detach() {
        titleJob?.cancel()
        titleJob = null
        pointsExceededJob?.cancel()
        pointsExceededJob = null
        viewModel?.pauseWorkspace()
        panel.releaseResources()
        panel.setVisibility(View.GONE)
    }

    override fun attachHistoryView(item: Attachment) {
        panel.notifyItemSelected(item)
    }

    override fun removeAttachment(attachmentId: String) {
        panel.removeAttachment(attachmentId)
    }

    override fun sendPending() {
        panel.sendPendingMessage()
    }

    /**
     * Only records the request. The pause button additionally calls closeSession on the view
     * model.
     */
    override fun stopStreaming() {
        stopRequested = true
    }

    override fun sendQuestion(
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
        panel.sendMessage(
            text,
            attachments,
            files,
            skills,
            plugins,
            pluginNames,
            invokeWays,
            extraFileParts,
            traceId,
            requestSource,
            askSource,
            callback,
            quotes,
        )
    }

    /**
     * Clears the attachment preview before switching, then refreshes the quota for the new session
     * without opening the upgrade page.
     */
    override fun setActionListener(target: SessionTarget) {
        panel.resetAttachmentPreview()
        applySessionTarget(target)
        refreshPointsQuota(target.sessionId)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The banner update uses the current session id. The panel is marked exhausted only for
     * NO_POINTS, and any other status clears the mark.
     */
    override fun handleQuota(result: PointsQuotaRequest.QuotaCheckResult) {
        PointsQuotaManager.updateBanner(upgradeBanner, result, sessionId = sessionId)
        panel.pointsExhausted = result.status == PointsQuotaRequest.QuotaStatus.NO_POINTS
    }

    override fun isStopRequested(): Boolean = stopRequested

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Compared by distinctUntilChanged in observePointsExceededError, so a trigger is dropped only
     * when both fields match the previous one.
     */
    data class PointsExceededTrigger(val sessionId: String?, val isLive: Boolean)
}
