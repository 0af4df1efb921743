/*
 * Holds the state of the connect-computer entry: the status text, the connected and online flags,
 * and the device and workspace names. Whenever that state changes, it pushes a
 * ConnectComputerState snapshot and a red-dot flag to the attached capsules bar. Connection
 * updates arrive through applyDisplayState and setOnlineStatus. refreshState recomputes guide
 * eligibility from the host callbacks, so it must run before the red dot or title bubble can
 * appear. Each of the two one-time hints is tracked by a boolean flag in the "app_user_logic"
 * store. The title bubble is posted to the title device view and its conditions are rechecked when
 * the post runs.
 */
package com.baidu.dumate.conversation.guide

import android.view.View
import com.baidu.dumate.conversation.ui.home.CapsulesBarView
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.GuideBubblePopup
import com.baidu.tzeditor.base.utils.DensityUtils

/**
 * 连接电脑引导控制器。
 *
 * 维护连接电脑入口的连接状态、引导资格判断和持久化标记，
 * 并向 [CapsulesBarView] 下发展示状态。
 */
class ConnectGuideController(
    private val inputView: DuMateInputView,
    private val titleDeviceView: View,
    private val isActivityAlive: () -> Boolean,
    private val isHistoryChat: () -> Boolean,
    private val isSendChat: () -> Boolean,
    private val currentSessionId: () -> String?,
    /** 远程控制入口是否启用，每次构造连接态快照时读取。 */
    private val isRemoteControlEntryEnabled: () -> Boolean
) {
    companion object {
        private const val STORE_APP_USER_LOGIC = "app_user_logic"
        /**
         * Both keys pass through buildDeviceKey, which only appends a fixed suffix, so each stored
         * flag uses the same key whatever device is connected.
         */
        private const val KEY_TITLE_BUBBLE_SHOWN = "connect_guide_title_bubble_shown_"
        private const val KEY_CAPSULE_RED_DOT_SHOWN = "connect_guide_capsule_red_dot_shown_"
    }

    private var connected = false

    private var online = false

    /**
     * "云端" is the fallback label whenever there is no connected device, and shouldShowRedDot
     * compares against this exact string.
     */
    private var statusText = "云端"

    private var deviceName: String? = null

    private var workspaceName: String? = null

    private var capsulesBar: CapsulesBarView? = null

    private var redDotVisible = false

    /**
     * Only refreshState updates this flag, so until it first runs neither the red dot nor the
     * title bubble can show.
     */
    private var guideAllowed = false

    private var bubblePopup: GuideBubblePopup? = null

    fun isRedDotShown(): Boolean = SharedPrefsStore.getInstance().decodeBoolean(STORE_APP_USER_LOGIC, buildDeviceKey(KEY_CAPSULE_RED_DOT_SHOWN), false)

    fun isTitleBubbleShown(): Boolean = SharedPrefsStore.getInstance().decodeBoolean(STORE_APP_USER_LOGIC, buildDeviceKey(KEY_TITLE_BUBBLE_SHOWN), false)

    /**
     * 重新计算引导资格与小红点状态，并同步到胶囊视图。
     */
    fun refreshState() {
        // Must come before shouldShowRedDot, which reads guideAllowed.
        guideAllowed = computeGuideAllowed()
        redDotVisible = shouldShowRedDot()
        // refreshView recomputes the dot itself, but the assignment above keeps redDotVisible
        // current for clearRedDot even when no bar is attached.
        refreshView()
    }

    /**
     * 设置胶囊入口视图并刷新展示。
     *
     * @param bar 当前宿主页面创建的胶囊入口视图。
     */
    fun setCapsulesBar(bar: CapsulesBarView?) {
        capsulesBar = bar
        refreshView()
    }

    /**
     * 根据当前页面上下文计算是否允许显示连接电脑入口触发态：非历史会话、非发送态且无会话 id。
     */
    private fun computeGuideAllowed(): Boolean {
        val isHistory = isHistoryChat()
        val isSendChat = isSendChat()
        val sessionId = currentSessionId()
        // Example: a fresh chat with a null or "" session id that is neither history nor sending
        // gives true, while any non-empty session id gives false.
        return !isHistory && !isSendChat && sessionId.isNullOrEmpty()
    }

    /**
     * 判定是否需要展示“云端”入口小红点。
     *
     * @return `true` 表示满足 guideAllowed、未连接、显示云端，且小红点未消费。
     */
    fun shouldShowRedDot(): Boolean {
        return guideAllowed && !connected && statusText == "云端" && !isRedDotShown()
    }

    /**
     * 判定是否需要展示标题区连接气泡。
     *
     * @return `true` 表示入口允许展示且当前已连接、标题气泡尚未展示过。
     */
    fun shouldShowTitleBubble(): Boolean = guideAllowed && connected && !isTitleBubbleShown()

    fun refreshView() {
        // With no bar attached nothing is pushed, and redDotVisible is not recomputed here.
        val bar = capsulesBar ?: return
        bar.setConnectState(buildConnectState())
        // Recomputed on every refresh, so a new connection or a consumed flag hides the dot at
        // once.
        redDotVisible = shouldShowRedDot()
        bar.setConnectRedDotVisible(redDotVisible)
    }

    /**
     * 重新刷新入口展示状态。
     */
    fun requestRefresh() {
        refreshView()
    }

    /**
     * For example, the prefix "connect_guide_title_bubble_shown_" yields
     * "connect_guide_title_bubble_shown_device".
     */
    fun buildDeviceKey(prefix: String) = "${prefix}device"

    fun setOnlineStatus(isOnline: Boolean) {
        // Online is gated by connected, so reporting online while disconnected keeps online false.
        online = connected && isOnline
        refreshView()
    }

    /**
     * 构造当前状态下应该同步给 [CapsulesBarView] 的连接态快照。
     */
    fun buildConnectState(): ConnectComputerState {
        val entryVisible = isRemoteControlEntryEnabled()
        // enabled implies entryVisible: with the entry switched on but a history chat open, the
        // entry is visible yet disabled.
        val enabled = entryVisible && !isHistoryChat() && !isSendChat()
        return ConnectComputerState(
            text = statusText,
            connected = connected,
            online = online,
            enabled = enabled,
            entryVisible = entryVisible,
            deviceName = deviceName,
            workspaceName = workspaceName,
        )
    }

    /**
     * 记录新的连接展示态，并同步通知胶囊视图刷新。
     *
     * @param text 连接中或已连接时展示的设备/设备名。
     * @param isConnected 当前是否已完成连接建立。
     * @param isOnline 当前是否在线。
     */
    fun applyDisplayState(text: String, isConnected: Boolean, isOnline: Boolean = false, deviceName: String? = null, workspaceName: String? = null) {
        val hasDevice = text.isNotEmpty()
        val connectedWithDevice = isConnected && hasDevice
        // Example: ("", true) has no device, so the text falls back to "云端" and connected becomes
        // false; ("PC", false) also shows "云端".
        statusText = if (!isConnected || !hasDevice) "云端" else text
        // The names are kept only when the entry is connected with a device and the names are
        // non-empty; otherwise they are cleared to null.
        this.deviceName = if (connectedWithDevice && !deviceName.isNullOrEmpty()) deviceName else null
        this.workspaceName = if (connectedWithDevice && !workspaceName.isNullOrEmpty()) workspaceName else null
        connected = connectedWithDevice
        online = connectedWithDevice && isOnline
        refreshView()
    }

    /**
     * 清除小红点，表示当前会话中已处理过连接入口。
     */
    fun clearRedDot() {
        // The consumed flag is persisted only while the dot counts as visible, so a call made
        // while it is hidden writes nothing.
        if (redDotVisible) {
            redDotVisible = false
            markRedDotShown()
            capsulesBar?.setConnectRedDotVisible(false)
        }
    }

    /**
     * 持久化标记连接电脑入口小红点已展示，避免跨会话重复提醒。
     */
    fun markRedDotShown() {
        SharedPrefsStore.getInstance().encode(STORE_APP_USER_LOGIC, buildDeviceKey(KEY_CAPSULE_RED_DOT_SHOWN), true)
    }

    /** 标记标题区气泡已展示（持久化，永久生效）。 */
    fun markTitleBubbleShown() {
        SharedPrefsStore.getInstance().encode(STORE_APP_USER_LOGIC, buildDeviceKey(KEY_TITLE_BUBBLE_SHOWN), true)
    }

    /**
     * 调度显示标题区气泡（post 到标题设备视图执行）。
     */
    fun scheduleTitleBubble() {
        // Checked here to avoid posting, and again inside the post because state or the stored
        // flag can change before the runnable runs.
        if (!shouldShowTitleBubble()) return
        val popup = bubblePopup
        if (popup != null && popup.isShowing()) return
        titleDeviceView.post {
            if (!isActivityAlive() || titleDeviceView.visibility != View.VISIBLE) return@post
            if (!shouldShowTitleBubble()) return@post
            // The flag is written before the popup is built, so later calls already treat the
            // bubble as consumed.
            markTitleBubbleShown()
            val newPopup = GuideBubblePopup(
                anchorView = titleDeviceView,
                text = "在此查看电脑连接状态",
                arrowDirection = GuideBubblePopup.ArrowDirection.UP,
                offsetY = DensityUtils.dpToPx(4f),
                onDismissByUser = { bubblePopup = null }
            )
            newPopup.show()
            bubblePopup = newPopup
        }
    }

    /**
     * 主动关闭当前连接引导气泡（由外部触发消失）。
     */
    fun dismissBubble() {
        bubblePopup?.dismiss()
        bubblePopup = null
    }
}
