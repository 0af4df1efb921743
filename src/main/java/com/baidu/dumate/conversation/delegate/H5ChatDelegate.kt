/*
 * Runs a chat screen whose conversation is drawn by a WebView page, while this class keeps the
 * session id, the native input bar, attachment uploads and the quota upgrade banner. initialize
 * must run before the other methods: it builds the WebViewManager with page and fullscreen
 * callbacks and a list of bridge plugins, then loads the chat URL with the session id appended.
 * Sends arrive either through sendQuestion, which launches a coroutine that refreshes quota and
 * hands off to PromptSendCoroutine, or from the page through SendPromptPlugin and sendBody. Both
 * paths wrap the request in a tracing span. ensureSessionId creates a session under a mutex, and
 * the cached quota together with the session id decides whether the banner is updated or hidden.
 */
package com.baidu.dumate.conversation.delegate

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bridge.BridgePlugin
import com.baidu.dumate.bridge.FilePickerHandler
import com.baidu.dumate.bridge.InputPlugin
import com.baidu.dumate.bridge.NetworkHandler
import com.baidu.dumate.bridge.PermissionBridgeHandler
import com.baidu.dumate.bridge.PhotoPickerHandler
import com.baidu.dumate.bridge.RunSamePlugin
import com.baidu.dumate.bridge.SendPromptPlugin
import com.baidu.dumate.bridge.SetPromptBridge
import com.baidu.dumate.bridge.SetTitleHandler
import com.baidu.dumate.bridge.StorageBridge
import com.baidu.dumate.bridge.WebBridge
import com.baidu.dumate.bridge.WebViewBridgeHandler
import com.baidu.dumate.bridge.WebViewManager
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.conversation.data.remote.ApiPromptSender
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.conversation.send.PreparedTypedPrompt
import com.baidu.dumate.conversation.send.PromptRequestMetadata
import com.baidu.dumate.conversation.send.PromptResponse
import com.baidu.dumate.conversation.send.PromptSender
import com.baidu.dumate.conversation.send.Transport
import com.baidu.dumate.conversation.ui.connectdevice.ConnectWorkspaceSheet
import com.baidu.dumate.conversation.util.AttachmentUploader
import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.otel.OtelTracing
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.request.PointsQuotaRequest
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.request.SessionCreator
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.AttachmentState
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.DuMateUpgradeBanner
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.dumate.widget.Attachment
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.report.AnalyticsReporter
import app.report.RequestTimer
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * H5 对话 Delegate
 *
 * @param activity 宿主 Activity
 * @param fullscreenContainer 全屏视频播放容器
 * @param upgradeBanner 升级引导条
 */
class H5ChatDelegate(
    internal val activity: DuMateChatActivity,
    private val webView: WebView,
    private val fullscreenContainer: FrameLayout,
    private val upgradeBanner: DuMateUpgradeBanner
) : ChatDelegate {

    companion object {}

    /**
     * Null until a session is restored, set through setToken or created by ensureSessionId; reset
     * clears it, and applyTitleAndUrl appends it to the page URL when it is non-empty.
     */
    override var sessionId: String? = null
        private set
    override var title: String? = null
        private set

    /**
     * Falls back to RequestUrls.chatUrl() in initialize, so after initialize it is only empty if
     * that call returns an empty string.
     */
    private var initialUrl: String? = null
    /**
     * Assigned only in initialize; onDestroy checks isInitialized so that destroying before
     * initialize does not throw, but the other methods assume it is set.
     */
    lateinit var webViewManager: WebViewManager
        private set
    private var inputView: DuMateInputView? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Last quota result; sendWithQuota shows it on the banner only while a session id also exists.
     */
    private var quota: PointsQuotaRequest.QuotaCheckResult? = null
    /**
     * True after restoreSession, false for a new or freshly created session; isEmptyConversation
     * is its negation, and applyTitleAndUrl clears sendPending while it is false.
     */
    private var sessionStarted = false
    /**
     * SystemClock.elapsedRealtime() of the last quota fetch, used by refreshQuota to skip fetches
     * closer than 10 seconds apart.
     */
    private var lastQuotaRefreshTime = 0L
    private var pendingTarget: String? = null
    var connectWorkspaceState: ConnectWorkspaceSheet.Workspace? = null
    /**
     * Held only inside ensureSessionId, so concurrent senders cannot create two sessions.
     */
    private val sendMutex = Mutex()
    internal val sendRepository = PromptSender(ApiPromptSender())
    /**
     * The uploader reads the session id and input view through lambdas, so it always sees the
     * current values rather than those present at construction; isActive stops its work once the
     * activity is finishing or destroyed, and the size limit is always on.
     */
    private val attachmentManager = AttachmentUploader(
        contentResolver = activity.contentResolver,
        scope = activity.lifecycleScope,
        getSessionId = { currentSessionId() },
        getInputView = { inputView },
        isActive = { !activity.isFinishing && !activity.isDestroyed },
        shouldLimitSize = { true }
    )
    /**
     * Set from the page's conversation status on the UI thread and exposed as isStreaming.
     */
    private var streaming = false
    /**
     * Set by markSendPending; cleared by reset and by applyTitleAndUrl while no session has
     * started.
     */
    private var sendPending = false

    override val isEmptyConversation: Boolean
        get() = !sessionStarted

    fun currentSessionId(): String? = sessionId

    fun inputViewOf(): DuMateInputView? = inputView

    val webBridge: WebBridge
        get() = webViewManager.webBridge

    /**
     * Must run once before any send, reset or page call, because it creates webViewManager; it
     * ends by binding the banner and the activity and loading the page.
     */
    fun initialize(
        sessionId: String?,
        title: String?,
        initialUrl: String?,
        sessionStarted: Boolean,
        pickPhotosLauncher: ActivityResultLauncher<Intent>,
        pickFileLauncher: ActivityResultLauncher<Intent>,
        setPickPhotosCallbackId: (String) -> Unit,
        setPickFileCallbackId: (String) -> Unit,
        bridgeCallback: WebViewBridgeHandler.Callback?
    ) {
        this.sessionId = sessionId
        this.title = title
        this.initialUrl = initialUrl ?: RequestUrls.chatUrl()
        this.sessionStarted = sessionStarted
        // The manager is given a runner that posts its work to the UI thread through
        // runOnUiThread.
        webViewManager = WebViewManager(webView) { activity.runOnUiThread(it) }
        val pageCallback = object : WebViewManager.PageCallback {
            override fun onClose() {
                activity.finish()
            }

            override fun shouldOverrideUrl(uri: Uri): Boolean = false

            /** 把输入栏高度以 JSON 形式回传给页面的 JS 回调 */
            override fun onRequestInputHeight(callback: String) {
                val height = activity.getInputBarHeight()
                val json = JSONObject().put("height", height)
                // The callback name from the page is placed directly into the script, with the
                // JSON quoted as a string; a bar height of 120 produces
                // callback('{"height":120}').
                webView.evaluateJavascript("javascript:$callback('$json')", null)
            }
        }
        val customViewListener = object : WebViewManager.CustomViewListener {
            override fun onHideCustomView() {
                // Reverses onShowCustomView: the fullscreen container is emptied and hidden, the
                // WebView and input bar are shown again, and the layout flags return to a stable
                // layout with a light status bar.
                fullscreenContainer.removeAllViews()
                fullscreenContainer.visibility = View.GONE
                webView.visibility = View.VISIBLE
                inputView?.visibility = View.VISIBLE
                customView = null
                customViewCallback = null
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

            // Used for fullscreen video: the page's view fills the container, the WebView and
            // input bar are hidden, and the navigation and status bars are hidden in sticky
            // immersive mode.
            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                customView = view
                customViewCallback = callback
                fullscreenContainer.addView(view)
                fullscreenContainer.visibility = View.VISIBLE
                fullscreenContainer.bringToFront()
                webView.visibility = View.GONE
                inputView?.visibility = View.GONE
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        }
        // The input bar is looked up twice by the same id, once as a plain View and once as
        // DuMateInputView for its edit text; send counts as enabled when no input view is bound
        // yet. If ensureSessionId yields null, the session supplier for SendPromptPlugin throws
        // with "session create failed".
        val plugins = listOf<BridgePlugin>(
            SetTitleHandler { newTitle -> activity.runOnUiThread { activity.setChatTitle(newTitle) } },
            InputPlugin(
                activity,
                activity.findViewById<View>(R.id.taskInputBar),
                activity.findViewById<DuMateInputView>(R.id.taskInputBar).editText,
                { text -> inputView?.setText(text) },
                { activity.collapseInputPanel() },
                { activity.expandInputPanel(true) },
                { inputView?.isSendEnabled() ?: true }
            ),
            PhotoPickerHandler(activity, pickPhotosLauncher) { setPickPhotosCallbackId(it) },
            FilePickerHandler(activity, pickFileLauncher) { setPickFileCallbackId(it) },
            SetPromptBridge { text -> inputView?.setText(text) },
            SendPromptPlugin(
                activity,
                activity.lifecycleScope,
                { ensureSessionId() ?: error("session create failed") },
                ::sendBody,
                ::refreshQuotaForSend
            ) {
                // The plugin's final callback clears the input bar through runOnUiThread.
                activity.runOnUiThread { inputView?.clearForSend() }
            },
            NetworkHandler(),
            StorageBridge(),
            PermissionBridgeHandler(activity),
            RunSamePlugin(activity)
        )
        // When the page finishes loading, the auth token is pushed and startup time is reported;
        // when the page reports ready, the title and URL are applied again.
        webViewManager.setup(
            WebViewManager.Config(
                activity,
                pageCallback,
                customViewListener,
                bridgeCallback = bridgeCallback,
                plugins = plugins,
                onPageFinished = {
                    syncAuthToken()
                    reportAppStartup()
                },
                onPageReady = { applyTitleAndUrl() },
                onConversationStatusChanged = { status ->
                    activity.runOnUiThread {
                        // Any status other than "running" marks the conversation as not streaming.
                        streaming = status == "running"
                        inputView?.setConversationRunning(streaming)
                    }
                }
            )
        )
        showConversationInfo()
        webViewManager.bindActivity(activity)
        applyTitleAndUrl()
    }

    /**
     * Makes the WebView visible and resumes it, clearing suggestions and the offline state on the
     * newly bound bar.
     */
    override fun bindInputView(inputView: DuMateInputView) {
        this.inputView = inputView
        inputView.setSuggestions(emptyList(), false)
        inputView.setDeviceOffline(false)
        webView.visibility = View.VISIBLE
        webView.onResume()
    }

    /**
     * Pauses the WebView and hides it; bindInputView reverses both.
     */
    override fun detach() {
        webView.onPause()
        webView.visibility = View.GONE
    }

    /**
     * Order matters: pending uploads are cancelled, the target's id and title are applied, the
     * page is reloaded with that id appended, and only then is quota fetched for it.
     */
    override fun setActionListener(target: SessionTarget) {
        clearAttachments()
        restoreSession(target)
        applyTitleAndUrl()
        refreshQuota()
    }

    fun showConversationInfo() {
        PointsQuotaManager.bindUpgradeBanner(activity, upgradeBanner)
    }

    override fun refreshWelcome() {
        webViewManager.bindActivity(activity)
    }

    override fun markSendPending() {
        sendPending = true
    }

    override fun isSendPending(): Boolean = sendPending

    override fun handleQuota(result: PointsQuotaRequest.QuotaCheckResult) {
        quota = result
        sendWithQuota()
    }

    override val isStreaming: Boolean
        get() = streaming

    override fun onResume() {
        refreshQuota()
        webViewManager.notifyAppForeground()
    }

    /**
     * Does nothing without a session id; otherwise the request timer is unbound from the session
     * and an abort span tagged user_abort is started before the abort runs in the lifecycle scope.
     */
    override fun cancelRequest() {
        val currentSessionId = sessionId
        if (currentSessionId.isNullOrEmpty()) return
        RequestTimer.unbindSession(currentSessionId)
        val span = OtelTracing.startTurnScopedSpan(
            name = "ui.chat.turn.abort",
            sessionId = currentSessionId,
            attributes = mapOf("dumate.chat.end_reason" to "user_abort")
        )
        activity.lifecycleScope.launch {
            // The abort span is ended even when abort throws; a successful abort clears the
            // running state of the input.
            SessionAbortLambda(currentSessionId, span, this@H5ChatDelegate).invoke(this)
        }
    }

    override fun onDestroy() {
        if (::webViewManager.isInitialized) {
            webViewManager.destroy()
        }
    }

    /**
     * Only replaces the session id; nothing is reloaded until applyTitleAndUrl runs.
     */
    override fun setToken(sessionId: String?) {
        this.sessionId = sessionId
    }

    /**
     * An empty token is ignored, so the page keeps whatever token it already holds.
     */
    override fun openUrl(token: String) {
        if (token.isNotEmpty()) {
            webViewManager.updateToken(token)
        }
    }

    override fun attachHistoryView(item: Attachment) {
        attachmentManager.startUpload(item)
    }

    /**
     * Returns to an empty conversation: uploads are cancelled, the drawer selection and running
     * state are cleared, and the page is reloaded without a sessionId parameter because the id is
     * now null.
     */
    override fun reset() {
        clearAttachments()
        sessionId = null
        title = null
        sessionStarted = false
        sendPending = false
        activity.historyDrawerDelegate?.historyDrawerView?.selectedSessionId = null
        webViewManager.enableHistoryClear()
        inputView?.setConversationRunning(false)
        inputView?.resetInput()
        upgradeBanner.hide()
        applyTitleAndUrl()
    }

    override fun attach(item: Attachment) {
        attachmentManager.uploadItem(item)
    }

    override fun removeAttachment(attachmentId: String) {
        attachmentManager.cancelUpload(attachmentId)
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
        onResult: ((String, String) -> Unit)?,
        quotes: List<InputQuote>
    ) {
        sendQuestionInternal(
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
            onResult,
            quotes
        )
    }

    /**
     * 发送包含文本、图片、文件、skills 和 plugins 的完整消息
     */
    private fun sendQuestionInternal(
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
        onResult: ((String, String) -> Unit)?,
        quotes: List<InputQuote>
    ) {
        // The banner is hidden and the input cleared at once, before the coroutine starts.
        upgradeBanner.hide()
        inputView?.clearForSend()
        // Only finished uploads with a path are sent; of three images where one is still
        // uploading, two are passed on and the third is dropped.
        val validImages = attachments.filter {
            it.state == AttachmentState.SUCCESS && it.upload.path != null
        }
        val validFiles = files.filter {
            it.state == AttachmentState.SUCCESS && it.upload.path != null
        }
        activity.lifecycleScope.launch {
            // Quota is fetched before sending, but a failed fetch does not stop the send.
            refreshQuotaForSend()
            // The prompt is built, a session obtained and the request sent (with one resend on
            // 404); onResult runs only after a successful send.
            PromptSendCoroutine(
                this@H5ChatDelegate,
                extraFileParts,
                validImages,
                validFiles,
                text,
                skills,
                plugins,
                invokeWays,
                traceId,
                askSource,
                requestSource,
                onResult?.let { callback -> { sid: String, _: String? -> callback(sid, traceId) } },
                quotes
            ).run()
        }
    }

    fun setPendingTarget(target: String?) {
        pendingTarget = target
    }

    override fun clearAttachments() {
        attachmentManager.cancelAll()
    }

    fun goBack(): Boolean = webViewManager.goBack()

    fun reloadPage() {
        webViewManager.reload()
    }

    /**
     * Logged-out users get no banner. Within 10 seconds of the last fetch the cached quota is
     * reused: a fetch at 5,000 ms followed by a call at 12,000 ms gives 7,000 < 10,000, so no
     * request is made.
     */
    private fun refreshQuota() {
        if (!LoginManager.isLoggedIn()) {
            upgradeBanner.hide()
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (now - lastQuotaRefreshTime < 10_000L) {
            sendWithQuota()
            return
        }
        lastQuotaRefreshTime = now
        activity.lifecycleScope.launch {
            val quotaResult = PointsQuotaManager.loadQuota(
                upgradeBanner = upgradeBanner,
                sessionId = currentSessionId()
            )
            quota = quotaResult
            sendWithQuota()
        }
    }

    /**
     * Always fetches and resets the throttle clock; an ERROR result is logged and leaves the
     * previous quota and banner as they were.
     */
    internal suspend fun refreshQuotaForSend() {
        if (!LoginManager.isLoggedIn()) return
        lastQuotaRefreshTime = SystemClock.elapsedRealtime()
        val quotaResult = PointsQuotaManager.loadQuota(
            upgradeBanner = upgradeBanner,
            sessionId = sessionId
        )
        if (quotaResult.status == PointsQuotaRequest.QuotaStatus.ERROR) {
            AppLogger.warn("H5ChatDelegate", "refreshQuotaForSend failed: ${quotaResult.reason}, send unaffected")
            return
        }
        quota = quotaResult
        sendWithQuota()
    }

    /**
     * Each call reloads the page, falling back to the string resource chat_new_title when there is
     * no title and resetting the input bar.
     */
    fun applyTitleAndUrl() {
        activity.setChatTitle(title ?: activity.getString(R.string.chat_new_title))
        val url = initialUrl
        if (!url.isNullOrEmpty()) {
            val pendingUrl = appendSessionId(url)
            webViewManager.loadTrustedUrl(pendingUrl)
        }
        inputView?.resetInput()
        activity.scheduleDecorPost()
        if (!sessionStarted) {
            sendPending = false
        }
    }

    /**
     * 在 sessionId 非空时，将其以 sessionId 参数追加到 URL 中。
     */
    private fun appendSessionId(url: String): String {
        // For "/chat" with id abc the result is "/chat?sessionId=abc"; for "/chat?x=1" it is
        // "/chat?x=1&sessionId=abc". The id is appended as it stands.
        if (sessionId.isNullOrEmpty()) return url
        val hasQuery = url.contains("?")
        val separator = if (hasQuery) "&" else "?"
        return "${url}${separator}sessionId=${sessionId}"
    }

    /**
     * Marks the session as started, selects it in the history drawer and shows the input as
     * running only when the target's status is RUNNING.
     */
    private fun restoreSession(target: SessionTarget) {
        sessionStarted = true
        sessionId = target.sessionId
        title = target.title
        activity.historyDrawerDelegate?.historyDrawerView?.selectedSessionId = target.sessionId
        webViewManager.enableHistoryClear()
        inputView?.setConversationRunning(target.status == DrawerItem.Task.Status.RUNNING)
    }

    /** 已有会话时直接返回，否则创建新会话并在主线程更新状态 */
    internal suspend fun ensureSessionId(): String? = sendMutex.withLock {
        val current = sessionId
        if (!current.isNullOrEmpty()) return@withLock current
        val session = SessionCreator().createSession()
        withContext(Dispatchers.Main) { applyNewSession(session) }
        session.id
    }

    /**
     * The new session counts as not started, and the page is told to switch to the new id.
     */
    internal fun applyNewSession(session: SessionCreateBean) {
        sessionId = session.id
        sessionStarted = false
        webViewManager.resumeSession(session.id)
        // The drawer reloads its list, which now holds the new session.
        activity.historyDrawerDelegate?.refreshDrawer()
    }

    /**
     * Sends an untyped map body; unlike sendPrompt it adds no ask-source headers, only model-tier
     * and span headers.
     */
    private suspend fun sendBody(sessionId: String, body: Map<String, Any>): PromptResponse =
        withPromptSpan(sessionId, null) { traceId, headers ->
            sendRepository.sendRaw(
                sessionId,
                body,
                Transport.CloudHttp,
                PromptRequestMetadata(traceId, ModelTierController.buildHeaders(sessionId) + headers)
            )
        }

    /**
     * Headers are merged with the plus operator, so on a duplicate key the span headers win over
     * the ask-source headers, which win over the model-tier headers.
     */
    internal suspend fun sendPrompt(
        sessionId: String,
        prompt: PreparedTypedPrompt,
        traceId: String? = null,
        askSource: AskSource = AskSource.active()
    ): PromptResponse =
        withPromptSpan(sessionId, traceId) { resolvedTraceId, headers ->
            sendRepository.sendTyped(
                sessionId,
                prompt,
                Transport.CloudHttp,
                PromptRequestMetadata(
                    resolvedTraceId,
                    ModelTierController.buildHeaders(sessionId) + askSource.toHeaders() + headers
                )
            )
        }

    /** 在一次对话 span 内执行请求，失败时记录错误（取消除外），结束时关闭 span */
    private suspend fun <T> withPromptSpan(
        sessionId: String,
        traceId: String?,
        block: suspend (String, Map<String, String>) -> T
    ): T {
        // A null or empty trace id is replaced by a newly generated request id, which is then used
        // for both the span and the request.
        val resolvedTraceId = traceId?.takeIf { it.isNotEmpty() } ?: RequestHeaders.generateRequestId()
        // The span may be null; then no trace headers are injected and nothing is recorded.
        val span = OtelTracing.startTurnSpan(resolvedTraceId, sessionId)
        span?.setStringAttribute("dumate.turn.surface", "h5")
        try {
            return block(resolvedTraceId, span?.injectHeaders() ?: emptyMap())
        } catch (e: Throwable) {
            // Coroutine cancellation is not recorded as an error, but every throwable is rethrown,
            // and the finally block ends the span on success, failure and cancellation.
            if (e !is CancellationException && span != null) {
                span.recordError(e, "prompt_async_error")
            }
            throw e
        } finally {
            span?.end()
        }
    }

    /**
     * The page gets the stored token only when it is non-empty.
     */
    private fun syncAuthToken() {
        if (AuthTokenStore.getToken().isNotEmpty()) {
            webViewManager.updateToken(AuthTokenStore.getToken())
        }
    }

    /**
     * Only the banner is affected: it is updated when both a session id and a quota result exist,
     * and hidden otherwise.
     */
    private fun sendWithQuota() {
        val quotaSessionId = sessionId
        val quotaResult = quota
        if (quotaSessionId != null && quotaResult != null) {
            PointsQuotaManager.updateBanner(
                upgradeBanner = upgradeBanner,
                result = quotaResult,
                sessionId = quotaSessionId
            )
            return
        }
        upgradeBanner.hide()
    }

    /**
     * Returns true after notifying the fullscreen view's callback when one is showing, and false
     * when none is.
     */
    fun hideCustomView(): Boolean {
        if (customView != null) {
            customViewCallback?.onCustomViewHidden()
            customView = null
            return true
        }
        return false
    }

    private fun reportAppStartup() {
        // Without an appLaunch mark nothing is reported; milliseconds are sent to analytics as
        // seconds, so 2,500 ms becomes 2.5.
        val totalLaunchMs = RequestTimer.elapsedSince("appLaunch") ?: return
        AnalyticsReporter.reportAnalytics(
            type = "app.startup",
            subtype = "ui_ready_cost",
            data = mapOf("total" to totalLaunchMs / 1000.0)
        )
        DumateUbcManager.reportAppStartResult(
            result = "success",
            uiReadyCost = totalLaunchMs
        )
    }

    /** 页面桥发来的消息体：去掉空键与空值后按会话发送；没有消息体时不发送。 */
    internal suspend fun sendBridgePrompt(sessionId: String, body: Map<String?, Any?>?): PromptResponse? {
        // Null keys and null values are dropped, so a body with "a" mapped to 1, "b" mapped to
        // null and a null key mapped to 2 is sent as just "a" mapped to 1.
        val message = body ?: return null
        val cleaned = buildMap<String, Any> {
            for ((key, value) in message) if (key != null && value != null) put(key, value)
        }
        return sendBody(sessionId, cleaned)
    }

}
