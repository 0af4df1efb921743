/*
 * Restores the device, title and workspace state for a session picked from the drawer. Each step
 * publishes a title as soon as one is known. After every suspending step, token is compared with
 * lastSessionEndTime, so a restore overtaken by a newer selection stops before touching the UI or
 * the cache. The title moves from the cached text, to the device name, to the built prompt text,
 * and cachedTitle tracks what was last shown. Session info and the local cache are written only
 * after the final check.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.request.DesktopDeviceFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DuMateChatActivity.restoreSessionDevice(
    task: DrawerItem.Task,
    token: Long,
    activity: DuMateChatActivity,
    sessionDirectory: String?,
    targetDeviceId: String
) {
    // A null id becomes empty. The meta lookup still runs with it, but the final cache write is
    // skipped.
    val sessionId = task.sessionID.orEmpty()
    // 1. 先读本地缓存标题
    val meta = withContext(Dispatchers.IO) {
        DispatchLocalStore.getSessionMeta(sessionId)
    }
    var cachedTitle = meta?.displayText?.takeIf { it.isNotEmpty() }
    // Stops if another selection changed lastSessionEndTime while the cache read was suspended.
    if (token != activity.lastSessionEndTime) {
        return
    }
    if (cachedTitle != null) {
        // The online flag here comes from the current workspace state, before the device list is
        // fetched.
        activity.onSessionSelected(cachedTitle, null, activity.chatViewModel.workspaceState.value.isTargetDeviceOnline)
    }

    // 2. 从设备列表拿在线状态和展示名
    val device = runCatching {
        DesktopDeviceFetcher().fetchDevices().firstOrNull {
            it.deviceId == targetDeviceId
        }
    }.getOrNull()
    if (token != activity.lastSessionEndTime) {
        return
    }
    val deviceName = device?.deviceName.orEmpty()
    val isDeviceOnline = device?.isOnline == true
    activity.setDeviceOnline(isDeviceOnline)

    // 不拉取工作路径且没有缓存标题时，先用设备名作为标题
    if ((!isDeviceOnline || sessionDirectory.isNullOrEmpty()) && cachedTitle.isNullOrEmpty() && deviceName.isNotEmpty()) {
        activity.onSessionSelected(deviceName, null, isDeviceOnline)
        cachedTitle = deviceName
    }

    // 3. 恢复全局工作路径
    // 设备离线或无会话目录时不拉取
    val globalWorkspacePath = if (!isDeviceOnline || sessionDirectory.isNullOrEmpty()) {
        null
    } else {
        // A fetch error yields null, the same as skipping the fetch.
        runCatching {
            WwsBusinessClient.getGlobalWorkspacePath(targetDeviceId)
        }.getOrNull()
    }
    if (token != activity.lastSessionEndTime) {
        return
    }

    // 4. 构建展示路径
    val displayText = activity.buildPromptText(deviceName, sessionDirectory, globalWorkspacePath)

    // 5. 写 sessionInfo（用户选中）+ 更新展示标题
    val resolvedHostName = deviceName.ifEmpty { null }
    // An empty device name is passed as a null host name.
    activity.nativeDelegate.setSessionInfoDefault(
        isUserChange = true,
        deviceId = targetDeviceId,
        hostName = resolvedHostName,
        directory = sessionDirectory.orEmpty()
    )
    // Skips announcing a title that is already shown.
    if (displayText.isNotEmpty() && displayText != cachedTitle) {
        activity.onSessionSelected(displayText, null, isDeviceOnline)
    }

    // 6. 存本地缓存（含格式化展示文本）
    if (sessionId.isNotEmpty() && displayText.isNotEmpty()) {
        withContext(Dispatchers.IO) {
            DispatchLocalStore.saveSessionMeta(
                sessionId, targetDeviceId, deviceName,
                sessionDirectory, globalWorkspacePath, displayText
            )
        }
    }
}
