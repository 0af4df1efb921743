/*
 * Builds the chat screen in code and routes everything the page does through one active chat
 * delegate, which is either the native panel or a WebView, chosen from the stored chat mode.
 * onCreate stacks the title, schedule switcher, banner, message panel, capsule bar and input box,
 * then wires the drawer, share panel, capsules, device sheet and input controllers, and finally
 * dispatches the launch intent. Intents from cold start and onNewIntent go through dispatchIntent
 * and handleIntent: they open a session or load a device, add files and queries, and then send any
 * carried prompt once. Device loads share deviceRequestToken, so only the newest result is
 * applied. Activity result launchers handle web picks, the camera page and permission requests,
 * and the companion object builds the intents that open this page.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.conversation.delegate.ChatDelegate
import com.baidu.dumate.conversation.delegate.SessionTarget
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.input.InputController
import com.baidu.dumate.conversation.input.SkillSheetController
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.connectdevice.ConnectDeviceSheet
import com.baidu.dumate.conversation.ui.connectdevice.ConnectGuideSheet
import com.baidu.dumate.conversation.ui.home.CapsulesBarView
import com.baidu.dumate.conversation.ui.home.HomeCapsulesViewModel
import com.baidu.dumate.conversation.ui.home.SecondaryCapsuleSheet
import com.baidu.dumate.conversation.data.welcome.CapsuleAction
import app.welcome.capsule.WelcomeCapsule
import com.baidu.dumate.util.requestPermissions
import com.baidu.ubc.UbcLogger
import com.baidu.dumate.conversation.ui.view.AppChatActionListener
import com.baidu.dumate.conversation.ui.view.NativeChatPanel
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.util.ArtifactDownloader
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.DuMateUpgradeBanner
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.dumate.widget.PluginItem
import com.baidu.dumate.widget.SkillItem
import com.baidu.dumate.widget.drawer.HistoryDrawerDelegate
import com.baidu.dumate.conversation.data.local.InputDraftController
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.conversation.delegate.NativeChatDelegate
import com.baidu.dumate.conversation.ui.ChatSchemeAutoSendViewModel
import com.baidu.dumate.conversation.util.ContentUriReader
import com.baidu.dumate.conversation.util.ImageCompressor
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.schedule.ScheduleExecutionSessionItem
import com.baidu.dumate.module.schedule.ScheduleSessionController
import com.baidu.dumate.module.schedule.view.ScheduleSessionSwitcherBar
import com.baidu.dumate.util.filterClientType
import com.baidu.dumate.request.DesktopDeviceFetcher
import com.baidu.dumate.request.MomentCoverCache
import com.baidu.dumate.request.SkillPrefetchCache
import com.baidu.dumate.util.PermissionDialogHelper
import com.baidu.dumate.voiceinput.VoiceInputOverlayScreen
import com.baidu.dumate.voiceinput.VoiceInputViewModel
import com.baidu.dumate.voiceinput.VoiceInputUiState
import com.baidu.dumate.widget.SkillListBottomSheet
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.baidu.dumate.activity.camera.CameraMode
import com.baidu.dumate.activity.camera.SolvePhotoResult
import com.baidu.dumate.conversation.send.SolvePhotoMapper
import com.baidu.dumate.conversation.guide.ConnectGuideController
import com.baidu.dumate.conversation.ui.browser.BrowserSandboxOpenContext
import com.baidu.dumate.module.modeltier.ModelTier
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.store.BoosterTaskStore
import com.baidu.dumate.store.UserLogicPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import message2.ShareSelectionState
import sandbox.BrowserSandboxOpenRequest
import com.baidu.dumate.widget.dialog.HalfSheetDialog
import kotlin.jvm.internal.Ref
import java.io.File
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.chat.intent.ShareAction
import app.chat.intent.SharePanelController
import app.chat.intent.ShareScopeDialog
import com.baidu.dumate.share.WeChatShareService
import com.baidu.dumate.util.ClipboardHelper
import kotlinx.coroutines.CompletableDeferred
import android.webkit.WebView
import chat.ChatModeStore
import com.baidu.dumate.conversation.ChatMode
import com.baidu.dumate.conversation.delegate.H5ChatDelegate
import com.baidu.dumate.login.LoginInitializer
import com.baidu.dumate.scheme.SchemeService
import com.baidu.dumate.widget.dialog.PrivacyDialog
import org.json.JSONArray
import org.json.JSONObject
import privacy.PrivacyState
import com.baidu.dumate.activity.launch.LaunchStrategyController
import com.baidu.dumate.activity.launch.NewUserPaywall
import com.baidu.dumate.conversation.guide.NewUserGuideController
import com.baidu.dumate.module.growth.HomeOpEntranceController
import com.baidu.dumate.module.schedule.activity.ScheduleListActivity
import com.baidu.dumate.widget.dialog.NewUserBenefitDialog

class DuMateChatActivity : AppCompatActivity() {

    /**
     * Created in every mode, even when the H5 delegate is active; device info updates from the
     * device sheet and loadDeviceContext always go to this instance.
     */
    lateinit var nativeDelegate: NativeChatDelegate

    /** 当前生效的对话委托（原生或 H5），输入、附件与会话切换都经由它。 */
    lateinit var activeDelegate: ChatDelegate
    /**
     * Assigned in onCreate before anything else reads it; the lazy skillSheetController and
     * connectGuideManager both capture it, so neither may be touched before onCreate runs.
     */
    lateinit var inputView: DuMateInputView
    /**
     * The three view models are scoped to this activity, so they outlive configuration changes
     * while the views built in onCreate are recreated.
     */
    val chatViewModel: ChatViewModel by viewModels()
    val voiceInputViewModel: VoiceInputViewModel by viewModels()
    val homeCapsulesViewModel: HomeCapsulesViewModel by viewModels()

    /** 输入框上方的快捷胶囊栏。 */
    lateinit var capsulesBar: CapsulesBarView
    /**
     * Null until onCreate wraps the content in the drawer; callers use safe calls, so isDrawerOpen
     * reports false before then.
     */
    var historyDrawerDelegate: HistoryDrawerDelegate? = null

    /** 每次设备上下文请求自增；结果回来时令牌已变则丢弃。 */
    var deviceRequestToken = 0

    /** 语音输入浮层的 Compose 宿主，浮层显示期间非空。 */
    var connectDeviceCallback: ComposeView? = null
    /**
     * The only title surface: setTitleText, setChatTitle, onSessionSelected and onScheduleSelected
     * all write here, and connectGuideManager also receives it.
     */
    private lateinit var titleView: TextView

    /** 输入框草稿：按会话保存与恢复。 */
    private lateinit var draftController: InputDraftController
    /**
     * Assigned together with newUserGuideController, which lets onDestroy check only this one for
     * initialization before stopping both.
     */
    private lateinit var launchStrategyController: LaunchStrategyController
    private lateinit var newUserGuideController: NewUserGuideController
    /**
     * Kept so onDestroy can unregister the same listener from LoginManager; it stays null when
     * startGuides never ran, for example while the privacy dialog is still open.
     */
    private var paywallLoginListener: LoginManager.LoginReadyListener? = null

    /** 定时任务的一次执行打开时，标题下的切换栏在该任务的各次执行间切换，中间打开执行记录。 */
    private lateinit var scheduleController: ScheduleSessionController
    /** 打开执行时任务的标题：切换到该任务的其他执行时沿用。 */
    private var scheduleTitle: String? = null

    /**
     * The order of steps matters: the views and delegates must exist before dispatchIntent, and
     * the privacy check runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleView = TextView(this)
        val upgradeBanner = DuMateUpgradeBanner(this)
        val panelHost = FrameLayout(this)
        inputView = DuMateInputView(this)
        capsulesBar = CapsulesBarView(this)
        val scheduleBar = ScheduleSessionSwitcherBar(this)
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(scheduleBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(upgradeBanner, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The panel host has zero height with weight 1, so it takes all the height left over
            // after the fixed bars are laid out.
            addView(panelHost, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(capsulesBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(inputView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(content)
        setTitleText(getString(R.string.chat_new_title))

        val (drawerLayout, drawerView, mainContent) = HistoryDrawerDelegate.wrapContentInDrawer(this)
        historyDrawerDelegate = HistoryDrawerDelegate(this, drawerLayout, drawerView, mainContent,
            object : HistoryDrawerDelegate.HistoryDrawerCallbacks {
                // A new handler is built for each click; it gets the activity so it can reach
                // openDrawerTask and the other public entry points.
                override fun onTaskClick(task: DrawerItem.Task) = DrawerItemOpenHandler(this@DuMateChatActivity).invoke(task)

                override fun onNewChat() = startNewChat()

                // Reads the delegate at call time, so the drawer marks whichever session is open
                // when it asks, or nothing when the page is a new chat.
                override fun getSessionIdToMarkRead(): String? = activeDelegate.sessionId
            })

        // The listener object overrides nothing, so every AppChatActionListener callback keeps its
        // default.
        val panel = NativeChatPanel(this, panelHost, inputView, object : AppChatActionListener {})
        // 分享态：顶部选择栏、底部分享面板与 Moment 栏随 shareState 显示，点击交回 ViewModel。
        val shareHeader = layoutInflater.inflate(R.layout.layout_share_header, content, false)
        val sharePanel = layoutInflater.inflate(R.layout.layout_share_panel, content, false)
        val momentBar = layoutInflater.inflate(R.layout.layout_share_moment_bar, content, false)
        // Index 1 puts the share header right below the title and above the schedule bar; the
        // operation entrances added later are positioned from capsulesBar, so this index is not
        // affected by them.
        content.addView(shareHeader, 1)
        content.addView(sharePanel)
        content.addView(momentBar)
        // Clicks in the header, panel and moment bar are sent as intents to the chat view model
        // rather than handled here.
        val shareController = SharePanelController(shareHeader, sharePanel, momentBar, chatViewModel::handleIntent)
        lifecycleScope.launch { ResultStateLoader(shareController, ShareScopeDialog(this@DuMateChatActivity, chatViewModel::handleIntent), this@DuMateChatActivity).load() }
        nativeDelegate = NativeChatDelegate(this, panel, upgradeBanner)
        // The mode is read once at creation, so changing the stored mode takes effect only when
        // the activity is recreated.
        activeDelegate = if (ChatModeStore.chatMode == ChatMode.WEBVIEW) createH5Delegate(panelHost, upgradeBanner) else nativeDelegate
        // The liveness check keeps the controller from touching a finishing page. When the user
        // switches to another execution, the same task title is reused, an empty device id becomes
        // null and remote control is turned off, so a cloud run and a desktop run are targeted
        // differently.
        scheduleController = ScheduleSessionController(this, lifecycleScope, scheduleBar, { !isFinishing && !isDestroyed }) { item, deviceId ->
            activeDelegate.setActionListener(SessionTarget(item.sessionId, scheduleTitle, deviceId = deviceId.ifEmpty { null }, directory = item.directory, remoteControl = deviceId.isNotEmpty()))
        }
        // The eighth callback value is ignored and an empty list is passed in its place, with a
        // fresh request id, an empty source and no trace reporter, so typed questions never carry
        // file parts the way intent prompts do.
        inputView.setOnSendButtonClickListener { text, attachments, files, skills, plugins, pluginNames, invokeWays, _, quotes ->
            activeDelegate.sendQuestion(
                text, attachments, files, skills, plugins, pluginNames, invokeWays, emptyList(),
                RequestHeaders.generateRequestId(), "", AskSource.active(), null, quotes
            )
            NewUserPaywall.onNextSend()
            NewUserPaywall.onSendDone()
        }
        activeDelegate.bindInputView(inputView)
        // All five binders run on one controller, which sends input events to ChatInputEvents with
        // this activity.
        InputController(inputView, ChatInputEvents(this)).run { bindAddActions(); bindAttachments(); bindSkill(); bindModelTier(); bindVoice() }
        // Drafts are keyed by the active session id, which the provider reads from this activity,
        // so saving and restoring follow session switches.
        draftController = InputDraftController(this, inputView, ActiveSessionIdProvider(this))
        // Runs after each send so a sent message does not come back as a draft when the session is
        // reopened.
        inputView.setOnDidSendListener { draftController.clearCurrentDraft() }
        // Without a session id the new-chat draft is restored here; with one, handleIntent
        // restores that session's draft instead, so the same draft is never restored twice.
        if (intent.getStringExtra(EXTRA_SESSION_ID).isNullOrEmpty()) draftController.restoreDraft(null)
        // 会话的模型档位显示在输入框；对话页的分享动作（发布、分享、复制链接）由页面执行。
        lifecycleScope.launch { ModelTierObserver(chatViewModel, this@DuMateChatActivity).observe() }
        lifecycleScope.launch { ItemEventLoader(this@DuMateChatActivity).load() }
        launchStrategyController = LaunchStrategyController(this, this)
        // The guide may only appear on an empty new chat with the drawer closed; the predicate is
        // checked whenever the controller asks, not once.
        newUserGuideController = NewUserGuideController(this) { activeDelegate.sessionId.isNullOrEmpty() && !isDrawerOpen() }
        // Paired with clearActivity in onDestroy so the paywall does not keep using a destroyed
        // page.
        NewUserPaywall.setActivity(this)
        // 云端胶囊：消去小红点，打开项目页同款设备面板；选中的电脑目录载入为新任务的设备，选云端则回到云端。
        capsulesBar.onConnectComputerClick = {
            connectGuideManager.clearRedDot()
            ConnectDeviceSheet.newInstance().apply {
                // Bumping the token first makes any device load still in flight drop its result,
                // so only the workspace picked last is applied.
                onWorkspaceSelected = { device, workspace -> deviceRequestToken++; loadDeviceContext(device.deviceId, device.deviceName, workspace.path.orEmpty()) }
                // Cancelling also bumps the token, then clears the device, restores the new-chat
                // title with the input marked online and resets the guide display to the cloud
                // state.
                onCancel = { deviceRequestToken++; nativeDelegate.updateDeviceInfo(false, null, null, null, null); onSessionSelected(getString(R.string.chat_new_title), null, true); connectGuideManager.applyDisplayState("", false) }
                onAddDevice = { ConnectGuideSheet.newInstance(true).show(supportFragmentManager, "ConnectGuideSheet") }
            }.show(supportFragmentManager, "ConnectDeviceSheet")
        }
        // 首页胶囊：后台下发的清单每 5 分钟刷新一次，展示与点击分别上报。
        capsulesBar.onCapsuleShow = CapsuleClickHandler
        capsulesBar.onCapsuleClick = ::onCapsuleClick
        lifecycleScope.launch { CapsuleStateLoader(homeCapsulesViewModel, this@DuMateChatActivity).load() }
        homeCapsulesViewModel.startPolling()
        // 首页运营位（福利、签到、拉新、自媒体大赛）在胶囊栏上方，按优先级显示。
        val opEntrances = listOf(R.layout.layout_bonus_op_entrance, R.layout.layout_signin_op_entrance, R.layout.layout_growth_op_entrance, R.layout.layout_self_media_contest_entrance)
            .map { layoutInflater.inflate(it, content, false).also { entrance -> content.addView(entrance, content.indexOfChild(capsulesBar)) } }
        HomeOpEntranceController(this, this, opEntrances[0], opEntrances[1], opEntrances[2], opEntrances[3])
        // The launch intent is handled before the privacy check below, so sessions and files open
        // even while the consent dialog is showing.
        dispatchIntent(intent)
        // 首次启动先同意用户协议；拒绝则退出。
        if (!PrivacyState.hasUsedBefore()) {
            // On consent, login is started as a foreground event and then the guides; on refusal,
            // every activity in the task is finished.
            PrivacyDialog.showPrivacyDialog(this, { LoginInitializer.onAppForeground(this); startGuides() }, { finishAffinity() })
        } else {
            LoginInitializer.initialize(this)
            startGuides()
        }
    }

    /** 同意协议后：请求启动策略（新用户付费页），等登录就绪后展示新手引导，并请求通知权限。 */
    private fun startGuides() {
        // The login callback may arrive off the main thread, so the paywall update is posted to
        // the UI thread.
        paywallLoginListener = LoginManager.addLoginReadyListener { runOnUiThread { NewUserPaywall.onLoginCompleted() } }
        launchStrategyController.start()
        newUserGuideController.start()
        newUserGuideController.requestGuideShow()
        // Runs in lifecycleScope, so the initial load is cancelled together with the activity.
        lifecycleScope.launch { InitialLoadJob(this@DuMateChatActivity).run() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new extras rather than those
        // of the launch intent.
        setIntent(intent)
        dispatchIntent(intent)
    }

    /** 冷启动与 onNewIntent 共用：dumate:// 链接交给 SchemeService 分发，其余按页面参数处理。 */
    private fun dispatchIntent(intent: Intent) {
        val link = intent.data
        // Scheme links are handed off completely; they skip the booster update and handleIntent,
        // so none of the page extras on such an intent are read.
        if (link != null && link.scheme == "dumate") {
            SchemeService.dispatchFromActivity(this, link)
            return
        }
        // 成长计划任务链接带来的助力任务，完成对应动作时上报。
        intent.getStringExtra("boosterTaskId")?.let { BoosterTaskStore.update(it, intent.getStringExtra("boosterTaskType")) }
        handleIntent(intent)
    }

    private var pickCallbackId: String? = null

    /** 网页选图、选文件的结果按回调 id 回传给页面。 */
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val id = pickCallbackId ?: return@registerForActivityResult
        pickCallbackId = null
        val data = result.data
        // A multi-select result carries clipData with one uri per item; otherwise the single data
        // uri is used, and an empty list if there is none.
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
            ?: listOfNotNull(data?.data)
        (activeDelegate as? H5ChatDelegate)?.webBridge?.sendCallback(id, JSONObject()
            .put("success", result.resultCode == Activity.RESULT_OK && uris.isNotEmpty())
            .put("uris", JSONArray(uris.map { it.toString() })))
    }

    /** H5 模式：对话页由 WebView 承载。 */
    private fun createH5Delegate(panelHost: FrameLayout, upgradeBanner: DuMateUpgradeBanner): H5ChatDelegate {
        inputView.id = R.id.taskInputBar
        val webView = WebView(this)
        val fullscreenContainer = FrameLayout(this).apply { visibility = View.GONE }
        panelHost.addView(webView)
        panelHost.addView(fullscreenContainer)
        return H5ChatDelegate(this, webView, fullscreenContainer, upgradeBanner).also {
            // One launcher and one id-setting lambda serve both the image pick and the file pick,
            // so only one pick can be pending at a time; a second request overwrites the first id.
            it.initialize(null, null, null, false, pickLauncher, pickLauncher, { id -> pickCallbackId = id }, { id -> pickCallbackId = id }, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // The delegate resumes first; then the drawer list and connection state are refreshed,
        // since both may have changed while the page was hidden.
        activeDelegate.onResume()
        historyDrawerDelegate?.refreshDrawer()
        connectGuideManager.refreshState()
        // 网页里领取了新人权益：回到对话页时弹出权益弹窗。
        NewUserPaywall.consumePendingShow { NewUserBenefitDialog.showDialog(this, DialogInitCallback(this)) }
    }

    override fun onDestroy() {
        // Each field is checked before use so onDestroy still works when onCreate ended before
        // those assignments.
        if (::activeDelegate.isInitialized) activeDelegate.onDestroy()
        if (::scheduleController.isInitialized) scheduleController.dispose()
        if (::launchStrategyController.isInitialized) {
            launchStrategyController.cancel()
            newUserGuideController.stop()
        }
        paywallLoginListener?.let { LoginManager.removeLoginReadyListener(it) }
        NewUserPaywall.clearActivity(this)
        super.onDestroy()
    }

    /** 打开 Intent 指定的会话，并把带来的文件加进输入框。 */
    private fun handleIntent(intent: Intent) {
        // Both may be null or empty; an empty device id is treated the same as a missing one
        // throughout.
        val sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
        val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)
        // Set only when a device load is started, so the prompt send below waits for it only in
        // that case.
        var deviceContext: Job? = null
        // 项目页不带会话 id 的问题是该项目的新任务，不追加到已打开的对话；新对话先于设备载入，免得清掉设备标题。
        if (intent.hasExtra(EXTRA_PROMPT) && (intent.getBooleanExtra(EXTRA_NEW_SESSION, false) || (sessionId.isNullOrEmpty() && !intent.getStringExtra(EXTRA_PROJECT_ID).isNullOrEmpty()))) startNewChat()
        if (!sessionId.isNullOrEmpty()) {
            // Remembered so that switching to another execution of the same scheduled task keeps
            // this title.
            scheduleTitle = intent.getStringExtra(EXTRA_TITLE)
            activeDelegate.setActionListener(
                SessionTarget(
                    sessionId = sessionId,
                    title = intent.getStringExtra(EXTRA_TITLE),
                    deviceId = deviceId,
                    directory = intent.getStringExtra(EXTRA_DIRECTORY),
                    remoteControl = !deviceId.isNullOrEmpty(),
                )
            )
            draftController.restoreDraft(sessionId)
            // The job id and scheduler mode, filtered by device, let the switcher bar list the
            // other executions of a scheduled task.
            scheduleController.setSession(intent.getStringExtra(EXTRA_JOB_ID), sessionId, filterClientType(deviceId, intent.getStringExtra(EXTRA_SCHEDULER_MODE)))
        } else if (!deviceId.isNullOrEmpty()) {
            // 新任务带着设备（项目页选的桌面）：先载入设备上下文，带来的问题随后发往该设备。
            deviceRequestToken++
            deviceContext = loadDeviceContext(deviceId, intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty(), intent.getStringExtra(EXTRA_DIRECTORY).orEmpty())
        }
        // Files are added in both branches below; the only difference is whether they wait for the
        // draft.
        intent.getParcelableArrayListExtra<AddFilePayload>(EXTRA_ADD_FILES)?.let { files ->
            // 草稿恢复中时，等恢复完再加入文件，免得被草稿覆盖。
            if (draftController.hasPendingRestore()) {
                draftController.onRestored = DraftRestoreAction(draftController, draftController.onRestored, this, files)
            } else {
                addDraftFiles(files)
            }
        }
        // 链接带来的问题放进输入框（autoSend 的直接发送并上报）；技能列表、定时任务链接打开对应面板（只处理一次）。
        intent.getStringExtra(EXTRA_QUERY)?.takeIf { it.isNotEmpty() }?.let { query ->
            if (intent.getBooleanExtra("autoSend", false)) {
                // Removed before sending so a re-delivered intent does not send the same query
                // again.
                intent.removeExtra("autoSend")
                val traceId = RequestHeaders.generateRequestId()
                val schema = intent.getStringExtra("schema").orEmpty()
                // Only the query and schema are filled in; the pending record exists so the
                // reporter can read the schema when the send resolves.
                val pending = ChatSchemeAutoSendViewModel.Pending(query, emptyList(), schema, emptyList(), null)
                activeDelegate.sendQuestion(
                    query, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyMap(), emptyList(),
                    traceId, "", AskSource.active(), AutoSendTraceReporter(pending, traceId), emptyList()
                )
            } else if (draftController.hasPendingRestore()) {
                // Queued the same way as files, so the query is set after the draft restore
                // instead of being replaced by it.
                draftController.onRestored = com.baidu.dumate.activity.DraftRestoreAction(draftController, draftController.onRestored) { inputView.setText(query) }
            } else {
                inputView.setText(query)
            }
        }
        when (intent.getStringExtra(EXTRA_ACTION)) {
            ACTION_SKILL_LIST -> skillSheetController.showSkillSheet()
            ACTION_SCHEDULED_TASK -> ScheduleListActivity.start(this)
        }
        // Cleared so that a re-delivered intent does not open the skill sheet or the schedule list
        // again.
        intent.removeExtra(EXTRA_ACTION)
        // Waiting for the device job lets a prompt for a new desktop task be sent after the device
        // info is applied; when no load was started the join is skipped.
        lifecycleScope.launch { deviceContext?.join(); sendIntentPrompt(intent) }
    }

    /** 新建对话：两种委托分别在 reset / scrollToBottom 中清空会话；新对话在云端，输入框不再按离线的电脑拦下发送。 */
    private fun startNewChat() {
        // The schedule switcher is reset first so the bar no longer shows executions of the
        // previous task.
        scheduleController.reset()
        updateDeviceOnline(true)
        activeDelegate.reset()
        activeDelegate.scrollToBottom()
        // An empty display text with false puts the connect guide back to the cloud state, as the
        // device sheet's cancel does.
        connectGuideManager.applyDisplayState("", false)
    }

    /** 打开抽屉里的任务：切到该会话（桌面任务带上设备与目录）。 */
    fun openDrawerTask(task: DrawerItem.Task) {
        // When fromTask returns null nothing changes: the title, draft and switcher all stay on
        // the current session.
        SessionTarget.fromTask(task, task.isDesktopEnv)?.let {
            scheduleTitle = it.title
            activeDelegate.setActionListener(it)
            draftController.restoreDraft(it.sessionId)
            scheduleController.setSession(task.jobId, it.sessionId, filterClientType(task.deviceId, task.schedulerMode))
        }
    }

    /** 能打开读取的 Uri 原样返回，否则为 null。 */
    fun resolveUri(uri: Uri): Uri? = runCatching {
        // Opening and closing a stream proves the uri is readable; any exception yields null. When
        // the resolver returns null without throwing, the uri is still returned.
        contentResolver.openInputStream(uri)?.close()
        uri
    }.getOrNull()

    /**
     * Lazy so it is created only on first use, after onCreate has assigned inputView.
     */
    private val skillSheetController by lazy { SkillSheetController(this, inputView) }

    /** 技能面板的技能列表；失败为空。 */
    suspend fun loadSkillSessions(): List<SkillItem> = skillSheetController.fetchSkills()

    /** 技能面板的插件列表；失败为空。 */
    suspend fun loadScheduleSessions(): List<PluginItem> = skillSheetController.fetchPlugins()

    /** 下载成果文件到缓存目录，返回可加入输入框的 Uri；失败为 null。 */
    fun buildShareUri(url: String, fileName: String): Uri? = ArtifactDownloader.downloadArtifact(cacheDir, url, fileName)

    /** 页面仍在且对话框仍显示时才关闭。 */
    fun dismissDialogSafely(dialog: Dialog) {
        // A dialog dismissed after the window is gone can throw, so the page state is checked
        // first; a hidden dialog is left as it is.
        if (isFinishing || isDestroyed || !dialog.isShowing) return
        dialog.dismiss()
    }

    fun setTitleText(title: String) {
        titleView.text = title
    }

    fun setChatTitle(title: String) = setTitleText(title)

    fun isDrawerOpen(): Boolean = historyDrawerDelegate?.isDrawerOpen() == true

    fun getInputBarHeight(): Int = inputView.height

    fun collapseInputPanel() = inputView.collapseInput()

    fun expandInputPanel(focus: Boolean) {
        // With focus the input also takes focus, so the keyboard can come up; without it the box
        // only expands.
        if (focus) inputView.expandAndFocus() else inputView.expandInput()
    }

    fun updateDeviceOnline(online: Boolean) {
        // The input box stores the inverse flag, offline, which blocks sending while the computer
        // is offline.
        inputView.setDeviceOffline(!online)
    }

    fun setDeviceOnline(online: Boolean) = updateDeviceOnline(online)

    /** 发送前确认：未登录时先登录，登录成功后再发送。 */
    fun checkBeforeSend(onConfirmed: () -> Unit) = requireLogin(onConfirmed)

    /** 把外部带来的文件（成果库、分享）作为文件附件加入输入框并交给当前委托上传。 */
    fun addDraftFiles(files: List<AddFilePayload>) {
        // Name and size come from the content resolver for each uri; the artifact id from the
        // payload is kept on the item.
        val items = files.map { file ->
            val info = ContentUriReader.getFileInfo(contentResolver, file.uri)
            FileAttachmentItem(fileUri = file.uri, fileName = info.name, fileSize = info.size, artifactId = file.artifactId)
        }
        // Nothing is added or uploaded for an empty list.
        if (items.isEmpty()) return
        inputView.addFileAttachments(items)
        // Each item is shown first and then handed to the delegate, which uploads it; the order
        // matches addImageUris in PickedUriImporter.
        items.forEach { activeDelegate.attach(it) }
    }

    fun requireLogin(onLoggedIn: () -> Unit) {
        // Only success is overridden, so a failed or cancelled login drops the pending action
        // without telling the caller.
        val callback = object : LoginCallback() {
            override fun onLoginSuccess() {
                onLoggedIn()
            }
        }
        LoginManager.loginIfNeeded(this, null, null, callback)
    }

    private fun loadDeviceContext(deviceId: String, deviceName: String, directory: String): Job {
        // Captured before the first suspend point; every caller bumps the token before calling, so
        // a later request makes this one stale.
        val token = deviceRequestToken
        return lifecycleScope.launch {
            // A failed fetch becomes null, which is treated like an unknown device: the caller's
            // name is used and the device counts as offline.
            val device = runCatching {
                DesktopDeviceFetcher().fetchDevices().firstOrNull { it.deviceId == deviceId }
            }.getOrNull()
            // A newer request has started meanwhile; drop this result
            if (token != deviceRequestToken) {
                return@launch
            }
            // The server name wins when it is non-empty; otherwise the name passed in is kept,
            // which may be empty.
            val name = device?.deviceName?.takeIf { it.isNotEmpty() } ?: deviceName
            val online = device?.isOnline ?: false
            // The workspace path is fetched only for an online device with a directory, because it
            // is used only to shorten that directory.
            val directoryInfo = if (online && directory.isNotEmpty()) {
                runCatching { WwsBusinessClient.getGlobalWorkspacePath(deviceId) }.getOrNull()
            } else {
                null
            }
            // Checked again because the workspace request also suspends, and a newer request may
            // have started during it.
            if (token != deviceRequestToken) {
                return@launch
            }
            val text = buildPromptText(name, directory, directoryInfo)
            // An empty name is passed as null; the directory is passed as given, even when empty.
            nativeDelegate.updateDeviceInfo(true, deviceId, name.ifEmpty { null }, directory, online)
            // The guide gets only the last path segment, so "/home/u/proj" is shown as "proj".
            connectGuideManager.applyDisplayState(text, true, online, name, directory.substringAfterLast('/'))
            // The text is empty only when both the name and the shortened directory are empty.
            if (text.isNotEmpty()) {
                onSessionSelected(text, null, online)
            } else {
                onScheduleSelected(
                    ScheduleExecutionSessionItem(
                        "", "", "", "", "", directory, deviceId, name, 0L, "", "", ""
                    )
                )
            }
        }
    }

    private fun onPermissionsResult(results: Map<String, Boolean>) {
        lifecycleScope.launch {
            // Every requested permission is marked, whether it was granted or denied, so the
            // helper knows it has already been asked.
            for (permission in results.keys) {
                PermissionDialogHelper.markPermissionRequested(this@DuMateChatActivity, permission)
            }
        }
    }

    private suspend fun compressAttachments(candidates: List<Uri>): List<Uri> =
        withContext(Dispatchers.IO) {
            candidates.map { ImageCompressor.compress(this@DuMateChatActivity, it) }
        }

    /**
     * Loads the skill sheet's two tabs in parallel, each in its own child coroutine.
     */
    internal class SkillSheetLoadCoroutine(
        private val dialog: SkillListBottomSheet,
        private val activity: DuMateChatActivity,
    ) {
        /**
         * The skill and plugin lists fill in independently, so a slow plugin request does not hold
         * back the skills.
         */
        internal suspend operator fun invoke(scope: CoroutineScope) {
            scope.launch { SkillSheetPrimaryUpdate(dialog, activity)() }
            scope.launch { SkillSheetSecondaryUpdate(dialog, activity)() }
        }

        /**
         * Puts the skill list into the sheet; a failed fetch yields an empty list.
         */
        internal class SkillSheetPrimaryUpdate(
            private val dialog: SkillListBottomSheet,
            private val activity: DuMateChatActivity,
        ) {
            internal suspend operator fun invoke() {
                dialog.updateSkills(activity.loadSkillSessions())
            }
        }

        /**
         * Puts the plugin list into the sheet; the plugins come from loadScheduleSessions.
         */
        internal class SkillSheetSecondaryUpdate(
            private val dialog: SkillListBottomSheet,
            private val activity: DuMateChatActivity,
        ) {
            internal suspend operator fun invoke() {
                dialog.updatePlugins(activity.loadScheduleSessions())
            }
        }
    }

    /**
     * Turns picked or captured image uris into image attachments in the input box.
     */
    internal class PickedUriImporter(
        private val activity: DuMateChatActivity,
        private val pickedUris: List<Uri>,
    ) {
        internal suspend operator fun invoke() {
            val converted = withContext(Dispatchers.IO) {
                // Compression runs on the IO dispatcher, and the results keep the order of the
                // picks.
                pickedUris.map { ImageCompressor.compressIfNeeded(activity, it) }
            }
            // Oversized files are rejected with a toast, the rest are kept
            val keptUris = ArrayList<Uri>()
            for (uri in converted) {
                val fileInfo = ContentUriReader.getFileInfo(activity.contentResolver, uri)
                if (activity.isDrawerOpen() && ContentUriReader.isSizeExceeded(fileInfo.name, fileInfo.size)) {
                    ToastUtils.showToast(ContentUriReader.getOversizeMessage(fileInfo.name))
                } else {
                    keptUris.add(uri)
                }
            }
            if (keptUris.isNotEmpty()) {
                // Only the items the input box actually accepted are returned, so only those are
                // uploaded and trigger the expand.
                val addedItems = activity.inputView.addImageUris(keptUris)
                for (item in addedItems) {
                    activity.activeDelegate.attach(item)
                }
                if (addedItems.isNotEmpty()) {
                    activity.onAttachmentsAdded()
                }
            }
        }
    }

    /**
     * Shared error handler for audio upload failures; it only logs the message, so the failure is
     * not shown to the user.
     */
    internal object VoiceUploadErrorLogger : (Throwable) -> Unit {
        override fun invoke(err: Throwable) {
            AppLogger.log("VoiceInput", "asr audio upload failed: ${err.message}")
        }
    }

    /**
     * A draft-restore callback that first runs any earlier callback and then adds the carried
     * files.
     */
    internal class DraftRestoreAction(
        private val controller: InputDraftController,
        private val previous: (() -> Unit)?,
        private val activity: DuMateChatActivity,
        private val files: List<AddFilePayload>,
    ) : () -> Unit {
        override fun invoke() {
            // The previous callback is put back before anything runs, so this action fires only
            // once, and earlier queued actions still run first and in order.
            controller.onRestored = previous
            previous?.invoke()
            activity.addDraftFiles(files)
        }
    }

    /**
     * From a session's prefetched messages, starts a moment cover prefetch for those whose ids
     * were given.
     */
    internal class SessionMessageCleaner(
        private val sessionId: String,
        private val messageIds: List<String>,
    ) {
        internal suspend operator fun invoke() {
            // When no prefill exists for the session, nothing is prefetched.
            val prefillMessages = SkillPrefetchCache.awaitPrefill(sessionId) ?: return
            val idSet = messageIds.toSet()
            // Keep only the messages whose info.id is one of the given ids
            val matchingMessages = prefillMessages.filter {
                // A message with no info object or no id counts as the empty id, so it matches
                // only when an empty string is among the given ids. Example: ids ["m1"] keep a
                // message whose info.id is "m1" and drop one with no info.
                val info = it.get("info")?.takeIf { el -> el.isJsonObject }?.asJsonObject
                (info?.get("id")?.asString ?: "") in idSet
            }
            if (matchingMessages.isEmpty()) {
                return
            }
            // Only matching messages are passed, so the cover prefetch covers just the selected
            // part of the session.
            MomentCoverCache.startPrefetch(sessionId, matchingMessages)
        }
    }

    /**
     * Follows the voice input state and shows or hides the overlay host to match.
     */
    internal class VoiceInputStateCollector(
        private val activity: DuMateChatActivity,
    ) : FlowCollector<VoiceInputUiState> {
        override suspend fun emit(value: VoiceInputUiState) {
            renderVoiceInputState(value)
        }

        private suspend fun renderVoiceInputState(state: VoiceInputUiState) {
            // The host is created only on a change from hidden to visible and removed only on a
            // change back, so repeated states with the same visibility do not add a second host.
            if (state.isOverlayVisible && activity.connectDeviceCallback == null) {
                activity.refreshSession()
            } else if (!state.isOverlayVisible && activity.connectDeviceCallback != null) {
                activity.onAuthSuccess()
            }
            // After hiding, the host is null, so no content is set; while visible, each new state
            // redraws the overlay.
            activity.connectDeviceCallback?.setContent {
                VoiceInputOverlayScreen(state = state)
            }
        }
    }

    /**
     * Reports an auto-sent query once the send resolves its session.
     */
    internal class AutoSendTraceReporter(
        private val pending: ChatSchemeAutoSendViewModel.Pending,
        private val traceId: String,
    ) : (String, String) -> Unit {
        override fun invoke(resolvedSessionId: String, resolvedTraceId: String) {
            DumateUbcManager.reportAutoSendQuery(
                sessionId = resolvedSessionId,
                traceId = resolvedTraceId.ifEmpty { traceId },
                schema = pending.schema,
            )
        }
    }
    /** 会话切换令牌：恢复会话设备信息期间令牌变了则丢弃结果。 */
    var lastSessionEndTime = 0L

    /** 会员档位过期横幅；重新拉到会员身份后隐藏。 */
    val expiredTierBanner: DuMateUpgradeBanner by lazy { DuMateUpgradeBanner(this) }

    /** 连接电脑引导：连接状态、小红点与标题气泡。 */
    val connectGuideManager: ConnectGuideController by lazy {
        // The lambdas read the page state each time they are called, not once, so the guide always
        // sees the current session, streaming state and remote control setting.
        ConnectGuideController(
            inputView, titleView,
            isActivityAlive = { !isFinishing && !isDestroyed },
            isHistoryChat = { !activeDelegate.sessionId.isNullOrEmpty() },
            isSendChat = { activeDelegate.isStreaming },
            currentSessionId = { activeDelegate.sessionId },
            isRemoteControlEntryEnabled = { UserLogicPrefs.isRemoteControlEnabled() },
        ).also { it.setCapsulesBar(capsulesBar) }
    }

    /** 相机页返回：拍照或相册选取的图片作为图片附件加入输入框（相册选图不带 extra_result_kind）；拍照解题的结果作为提问发出。 */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // The camera page returns its image uri in data; a solve result uses extras instead.
        val uri = data?.data
        // A solve result is sent as a question whose intent carries only the attachment JSON, so
        // sendIntentPrompt sends an empty prompt with those file parts.
        if (result.resultCode == Activity.RESULT_OK && data?.getStringExtra("extra_result_kind") == "solve") {
            data.getParcelableExtra<SolvePhotoResult>("extra_solve_result")?.let(SolvePhotoMapper::toPromptInput)
                ?.let { sendIntentPrompt(Intent().putExtra(EXTRA_SEND_ATTACHMENTS, Gson().toJson(it.fileParts))) }
        } else if (result.resultCode == Activity.RESULT_OK && uri != null) {
            // Any other successful result with a uri is imported like a picked image; cancelled
            // results are ignored.
            lifecycleScope.launch { PickedUriImporter(this@DuMateChatActivity, listOf(uri))() }
        }
    }

    /** 新加入的附件中仍在输入框里的交给当前委托上传；有则返回 true。 */
    fun checkDeviceSet(ids: Set<String>, onDone: (Boolean) -> Unit) {
        // Only ids still present in the input box are uploaded, so attachments the user removed in
        // the meantime are skipped.
        val items = inputView.fileAttachments.filter { it.id in ids }
        items.forEach { activeDelegate.attach(it) }
        if (items.isNotEmpty()) onAttachmentsAdded()
        // The callback always runs, with false when none of the ids matched.
        onDone(items.isNotEmpty())
    }

    /** 附件加入后展开输入框，便于继续输入。 */
    fun onAttachmentsAdded() = expandInputPanel(false)

    /** 半屏请求在底部弹窗中打开沙箱页；页内接管时 [BrowserOpenCallback] 关闭弹窗并全屏打开。 */
    fun openBrowserSandbox(request: BrowserSandboxOpenRequest) {
        // Full-screen requests go straight to the overload below.
        if (!request.halfScreen) return openBrowserSandbox(request.context, request.url)
        if (request.url.isEmpty() || isFinishing || isDestroyed) return
        // The ref lets the callback reach the dialog even though the callback is built as an
        // argument of that same dialog.
        val dialogRef = Ref.ObjectRef<HalfSheetDialog?>()
        dialogRef.element = HalfSheetDialog(this, HalfSheetDialog.Config(request.url), BrowserOpenCallback(dialogRef, request, this)) {}
        dialogRef.element?.show()
    }

    /** 在网页页中打开沙箱浏览器地址。 */
    fun openBrowserSandbox(context: BrowserSandboxOpenContext, url: String) {
        if (url.isEmpty() || isFinishing || isDestroyed) return
        DuMateWebActivity.start(this, url)
    }

    fun openCameraMode(mode: CameraMode, upperEntrance: String) {
        // The current session id, or an empty string for a new chat, is sent so the camera page
        // knows which session it is for.
        val intent = Intent(this, DumateCameraActivity::class.java)
            .putExtra("extra_session_id", activeDelegate.sessionId.orEmpty())
            .putExtra("extra_camera_mode", mode.name)
            .putExtra("extra_upper_entrance", upperEntrance)
        cameraLauncher.launch(intent)
    }

    /** 应用会话的模型档位（输入框标签随档位流更新）。 */
    fun applyModelTier(tier: ModelTier) = ModelTierController.setTier(activeDelegate.sessionId, tier)

    fun updateOnlineState(online: Boolean) = updateDeviceOnline(online)

    fun onRecordingStopped() = voiceInputViewModel.resetRecognizeState()

    /** 分享面板显示时收起输入区与胶囊栏，关闭后恢复。 */
    fun updateSharePanel(visible: Boolean, panelHeight: Int) {
        // The input and capsules are hidden only when the panel is visible and has a real height;
        // a visible panel of height 0 keeps them shown.
        val visibility = if (visible && panelHeight > 0) View.GONE else View.VISIBLE
        inputView.visibility = visibility
        capsulesBar.visibility = visibility
    }

    /** 发布 Moment 的分享面板出现时收起输入框。 */
    fun onPromptSent(state: ShareSelectionState) {
        if (state.visible) collapseInputPanel()
    }

    /** 胶囊点击：填充 prompt 到输入框、展开二级胶囊，或申请相机权限后拍照识题。 */
    private fun onCapsuleClick(capsule: WelcomeCapsule, index: Int) {
        // Reported positions are 1-based, so the first capsule, index 0, is reported as 1; the
        // secondary sheet gets the same value.
        UbcLogger.reportSceneGuideClick(capsule.title, index + 1)
        when (capsule.action) {
            CapsuleAction.FILL_PROMPT -> inputView.setText(capsule.prompt)
            // The sheet is anchored to the page's root content view, and a secondary capsule fills
            // its prompt into the input box, just like FILL_PROMPT.
            CapsuleAction.EXPAND -> SecondaryCapsuleSheet.create(this, findViewById(android.R.id.content), inputView, capsule, index + 1) { inputView.setText(it.prompt) }
            CapsuleAction.PHOTO_SOLVE -> {
                UbcLogger.reportSolveProblemGuideClick()
                // The scene-guide entrance label goes with the camera permission request so the
                // camera flow can tell where it came from.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), CameraPermissionOptions(this, "scene_guide"))
            }
            CapsuleAction.UNKNOWN -> Unit
        }
    }

    /** 首页（空会话）显示时才显示胶囊栏。 */
    fun setHomeVisible(visible: Boolean) {
        capsulesBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** 离开首页后抽屉选中当前会话。 */
    fun updateNewChatVisibility() {
        // Setting the current id, null on a new chat, moves the drawer's highlight to the open
        // session.
        historyDrawerDelegate?.historyDrawerView?.selectedSessionId = activeDelegate.sessionId
    }

    fun scheduleDecorPost() {
        // Posted so the insets are requested again after the current layout pass, not during it.
        window.decorView.post { window.decorView.requestApplyInsets() }
    }

    /** 同款运行：新建对话并把首条问题放进输入框，就绪后回调。 */
    fun startRunSameSession(query: String, fileNames: List<String>, onReady: () -> Unit) {
        // The new chat is started first because it clears the input state before the query is set.
        startNewChat()
        inputView.setText(query)
        onReady()
    }

    fun resumeIfAlive() {
        if (isFinishing || isDestroyed) return
        activeDelegate.onResume()
    }

    /** 把本地文件作为文件附件加入输入框；文件不存在为 false。 */
    fun importLocalFile(path: String, onDone: (Boolean) -> Unit) {
        val file = File(path)
        // Directories and missing paths report false without adding anything.
        if (!file.isFile) {
            onDone(false)
            return
        }
        // Built from the local path directly, with name and size from the file, not from the
        // content resolver.
        val item = FileAttachmentItem(fileUri = Uri.fromFile(file), fileName = file.name, fileSize = file.length())
        inputView.addFileAttachments(listOf(item))
        activeDelegate.attach(item)
        onDone(true)
    }

    fun resetInput() = inputView.resetInput()

    /** 选中会话后更新标题与设备在线状态。 */
    fun onSessionSelected(title: String, subtitle: String?, online: Boolean) {
        // Example: title "Mac" with subtitle "proj" shows "Mac proj"; a null subtitle shows the
        // title alone.
        setTitleText(subtitle?.let { "$title $it" } ?: title)
        updateDeviceOnline(online)
    }

    /** 会话标题展示：设备名 + 工作目录（在全局工作路径下时取相对路径）。 */
    fun buildPromptText(deviceName: String, directory: String?, workspacePath: String?): String {
        val dir = directory.orEmpty()
        // Example: workspace "/home/u/ws" and directory "/home/u/ws/proj/a" give "proj/a", with
        // the separators at both ends trimmed.
        val shown = if (!workspacePath.isNullOrEmpty() && dir.startsWith(workspacePath)) {
            dir.removePrefix(workspacePath).trim('/', '\\')
        } else {
            // Otherwise only the last segment is kept, for either separator: "/x/y/" gives "y" and
            // "C:\a\b" gives "b".
            dir.trimEnd('/', '\\').substringAfterLast('/').substringAfterLast('\\')
        }
        // Empty parts are dropped, so device "Mac" and "proj" give "Mac · proj", while an empty
        // name gives just "proj" and two empty parts give "".
        return listOf(deviceName, shown).filter { it.isNotEmpty() }.joinToString(" · ")
    }

    private var permissionResult: CompletableDeferred<Map<String, Boolean>>? = null
    /**
     * The permissions are recorded as asked, any waiting caller is released, and the slot is
     * cleared for the next request.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        onPermissionsResult(results)
        permissionResult?.complete(results)
        permissionResult = null
    }

    /** 申请通知权限并等到结果（已授予或系统版本无需申请时直接返回）。 */
    suspend fun awaitPermissionResult(): Map<String, Boolean> {
        // POST_NOTIFICATIONS must be requested only from API 33 on; below that, or when it is
        // already granted, the empty map means nothing was asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) {
            return emptyMap()
        }
        // The deferred is stored before launching so the launcher callback can complete it.
        val deferred = CompletableDeferred<Map<String, Boolean>>().also { permissionResult = it }
        permissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
        return deferred.await()
    }

    /** 分享面板的动作：发布 Moment、系统分享、复制链接、微信分享与提示。 */
    fun onSchedulerEvent(action: ShareAction) {
        // Each share action maps to one page-level effect; Closed needs nothing here.
        when (action) {
            is ShareAction.PublishMoment -> startActivity(
                Intent(this, PublishActivity::class.java)
                    .putExtra(PublishActivity.EXTRA_SESSION_ID, action.sessionId)
                    .putExtra(PublishActivity.EXTRA_SESSION_TITLE, action.sessionTitle)
                    .putStringArrayListExtra(
                        PublishActivity.EXTRA_MESSAGE_IDS,
                        ArrayList(action.messageGroups.flatMap { it.messageIds })
                    )
            )
            is ShareAction.OpenSystemShare -> startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, action.sessionTitle)
                        .putExtra(Intent.EXTRA_TEXT, action.url),
                    action.sessionTitle
                )
            )
            is ShareAction.CopyLink -> if (ClipboardHelper.copy(this, action.sessionTitle, action.url)) {
                ToastUtils.showToast(getString(R.string.share_copy_link_success))
            }
            is ShareAction.ShareToWechat -> WeChatShareService.shareToWeChat(
                action.sessionTitle, "", action.url,
                if (action.timeline) WeChatShareService.Scene.TIMELINE else WeChatShareService.Scene.SESSION
            )
            is ShareAction.ToastRes -> ToastUtils.showToast(getString(action.resId))
            ShareAction.Closed -> Unit
        }
    }

    /** 无设备展示文本时按新对话显示标题。 */
    fun onScheduleSelected(item: ScheduleExecutionSessionItem) {
        // An empty device name falls back to the new-chat title.
        setTitleText(item.deviceName.ifEmpty { getString(R.string.chat_new_title) })
    }

    /** 显示语音输入浮层：建立盖在页面上的 Compose 宿主。 */
    fun refreshSession() {
        val host = ComposeView(this)
        // The host is added over the whole content with MATCH_PARENT, so the overlay covers the
        // page.
        addContentView(host, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        connectDeviceCallback = host
    }

    /** 隐藏语音输入浮层：移除 Compose 宿主。 */
    fun onAuthSuccess() {
        // The host is removed from whatever parent it was added to, then the reference is cleared
        // so the next visible state creates a fresh one.
        connectDeviceCallback?.let { (it.parent as? ViewGroup)?.removeView(it) }
        connectDeviceCallback = null
    }

    /** 项目页带来的问题（及相机页的解题结果）：打开页面后发送一次。 */
    private fun sendIntentPrompt(intent: Intent) {
        val prompt = intent.getStringExtra(EXTRA_PROMPT).orEmpty()
        val attachments = intent.getStringExtra(EXTRA_SEND_ATTACHMENTS)
        // A photo-solve ask brings only its page: an empty prompt is sent with its attachments.
        if (prompt.isEmpty() && attachments.isNullOrEmpty()) return
        // Removed so a re-delivered intent does not send the prompt twice.
        intent.removeExtra(EXTRA_PROMPT)
        intent.removeExtra(EXTRA_SEND_ATTACHMENTS)
        // Set before sending so the question is tied to the project; a null project id is passed
        // as it is.
        chatViewModel.setProjectId(intent.getStringExtra(EXTRA_PROJECT_ID))
        // Malformed JSON becomes an empty list instead of failing the send.
        val fileParts = attachments?.let { json ->
            runCatching {
                Gson().fromJson<List<SessionPromptAsyncRequest.FilePart>>(
                    json, object : TypeToken<List<SessionPromptAsyncRequest.FilePart>>() {}.type
                )
            }.getOrNull()
        }.orEmpty()
        // This is where the intent's source, skills, plugins and parsed file parts are sent,
        // together with a fresh request id.
        activeDelegate.sendQuestion(
            prompt, emptyList(), emptyList(),
            intent.getStringArrayListExtra(EXTRA_SKILL_NAMES).orEmpty(),
            intent.getStringArrayListExtra(EXTRA_PLUGIN_IDS).orEmpty(),
            intent.getStringArrayListExtra(EXTRA_PLUGIN_NAMES).orEmpty(),
            emptyMap(), fileParts, RequestHeaders.generateRequestId(),
            intent.getStringExtra(EXTRA_SOURCE).orEmpty(), AskSource.active(), null, emptyList()
        )
    }

    companion object {
        /**
         * The extras below are read in handleIntent; the strings are the keys used on the intent.
         */
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_JOB_ID = "jobId"
        const val EXTRA_SCHEDULER_MODE = "schedulerMode"
        const val EXTRA_DEVICE_ID = "deviceId"
        const val EXTRA_DIRECTORY = "directory"
        const val EXTRA_ADD_FILES = "addFiles"
        const val EXTRA_QUERY = "query"
        const val EXTRA_ACTION = "action"
        const val ACTION_SKILL_LIST = "skillList"
        const val ACTION_SCHEDULED_TASK = "scheduledTask"

        /** 打开对话页：可带会话（及其设备、目录）与要加入输入框的文件。 */
        fun startChatWithAttachments(
            activity: Context,
            sessionId: String? = null,
            sessionTitle: String? = null,
            jobId: String? = null,
            schedulerMode: String? = null,
            deviceId: String? = null,
            directory: String? = null,
            addFiles: List<AddFilePayload>? = null,
        ) {
            // CLEAR_TOP with SINGLE_TOP brings an existing chat page to the front, and it gets the
            // intent through onNewIntent instead of a second instance being created.
            val intent = Intent(activity, DuMateChatActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A non-activity context has no task to start in, so the new-task flag is added.
            if (activity !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The title, job, scheduler, device and directory extras are sent only with a session
            // id; without one they are dropped, so this helper cannot open a new task on a device.
            if (!sessionId.isNullOrEmpty()) {
                intent.putExtra(EXTRA_SESSION_ID, sessionId)
                intent.putExtra(EXTRA_TITLE, sessionTitle)
                intent.putExtra(EXTRA_JOB_ID, jobId)
                intent.putExtra(EXTRA_SCHEDULER_MODE, schedulerMode)
                intent.putExtra(EXTRA_DEVICE_ID, deviceId)
                intent.putExtra(EXTRA_DIRECTORY, directory)
            }
            // A list is added only when it has files, and handleIntent reads it back as Parcelable
            // payloads.
            if (!addFiles.isNullOrEmpty()) intent.putParcelableArrayListExtra(EXTRA_ADD_FILES, ArrayList(addFiles))
            activity.startActivity(intent)
        }

        const val EXTRA_PROMPT = "prompt"
        const val EXTRA_NEW_SESSION = "isNewSession"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_DEVICE_NAME = "deviceName"
        const val EXTRA_PROJECT_ID = "projectId"
        const val EXTRA_PROJECT_TITLE = "projectTitle"
        const val EXTRA_PROJECT_DESCRIPTION = "projectDescription"
        const val EXTRA_PREWARM_HANDOFF_ID = "prewarmHandoffId"
        const val EXTRA_SEND_ATTACHMENTS = "sendAttachmentsJson"
        const val EXTRA_SKILL_NAMES = "skillNames"
        const val EXTRA_PLUGIN_IDS = "pluginIds"
        const val EXTRA_PLUGIN_NAMES = "pluginNames"

        /** 抽屉里的新对话 / 任务：打开对话页（带会话时切到该会话）。 */
        fun startChatFromDrawer(
            context: Context,
            targetSessionId: String? = null,
            targetSessionTitle: String? = null,
            jobId: String? = null,
            schedulerMode: String? = null,
            activeDeviceId: String? = null,
            activeWorkingDir: String? = null,
        ) = startChatWithAttachments(
            context, targetSessionId, targetSessionTitle, jobId, schedulerMode, activeDeviceId, activeWorkingDir
        )

        /** 项目页进入对话：会话、设备、项目信息与要发送的问题（含技能、插件、附件）。 */
        fun createProjectDetailIntent(
            context: Context,
            sessionId: String? = null,
            sessionTitle: String? = null,
            prompt: String? = null,
            isNewSession: Boolean = false,
            jobId: String? = null,
            schedulerMode: String? = null,
            activeDeviceId: String? = null,
            activeDeviceName: String? = null,
            activeWorkingDir: String? = null,
            source: String? = null,
            projectId: String? = null,
            projectTitle: String? = null,
            projectDescription: String? = null,
            prewarmHandoffId: String? = null,
            sendAttachmentsJson: String? = null,
            skillNames: List<String> = emptyList(),
            pluginIds: List<String> = emptyList(),
            pluginNames: List<String> = emptyList(),
        ): Intent = Intent(context, DuMateChatActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(EXTRA_SESSION_ID, sessionId)
            .putExtra(EXTRA_TITLE, sessionTitle)
            .putExtra(EXTRA_PROMPT, prompt)
            .putExtra(EXTRA_NEW_SESSION, isNewSession)
            .putExtra(EXTRA_JOB_ID, jobId)
            .putExtra(EXTRA_SCHEDULER_MODE, schedulerMode)
            .putExtra(EXTRA_DEVICE_ID, activeDeviceId)
            .putExtra(EXTRA_DEVICE_NAME, activeDeviceName)
            .putExtra(EXTRA_DIRECTORY, activeWorkingDir)
            .putExtra(EXTRA_SOURCE, source)
            .putExtra(EXTRA_PROJECT_ID, projectId)
            .putExtra(EXTRA_PROJECT_TITLE, projectTitle)
            .putExtra(EXTRA_PROJECT_DESCRIPTION, projectDescription)
            .putExtra(EXTRA_PREWARM_HANDOFF_ID, prewarmHandoffId)
            .putExtra(EXTRA_SEND_ATTACHMENTS, sendAttachmentsJson)
            .putStringArrayListExtra(EXTRA_SKILL_NAMES, ArrayList(skillNames))
            .putStringArrayListExtra(EXTRA_PLUGIN_IDS, ArrayList(pluginIds))
            .putStringArrayListExtra(EXTRA_PLUGIN_NAMES, ArrayList(pluginNames))
    }
}
