/*
 * Keeps a list of desktop devices for a device-management screen, merging a fetched list with live
 * connect and disconnect events. UI actions arrive through handleScreenEvent, which launches work
 * in viewModelScope. Results land in one MutableStateFlow exposed as state, and one-shot effects
 * go through a buffered channel exposed as events. A fetch first applies DeviceRepository's list,
 * then retries the remote fetcher and replaces the list. The socket listener registered at
 * construction patches single entries in place, and every path builds subtitles through
 * formatLastOnline.
 */
package com.baidu.dumate.device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.conversation.data.remote.WwsClient
import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.request.DesktopDeviceFetcher
import com.baidu.dumate.request.TaglineRepository
import com.baidu.dumate.util.DeviceIdUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class DeviceManagementViewModel : ViewModel() {

    private val mutableState = MutableStateFlow(DeviceManagementUiState())

    val state: StateFlow<DeviceManagementUiState> = mutableState.asStateFlow()

    /**
     * Buffered so send rarely suspends; receiveAsFlow hands each effect to only one collector, so
     * effects are not replayed to a second subscriber.
     */
    private val eventChannel = Channel<DeviceEffect>(Channel.BUFFERED)

    val events: Flow<DeviceEffect> = eventChannel.receiveAsFlow()

    /**
     * Read once when the ViewModel is built and compared against each deviceId to mark the entry
     * for this device.
     */
    private val currentDeviceId =
        DeviceIdUtil.getPrefixedCuid(DuMateApplication.getApplicationContext()).orEmpty()

    /**
     * Holds only the latest fetch so that a new request can cancel one still running.
     */
    private var refreshJob: Job? = null

    // ─── 事件处理 ─────────────────────────────────────────────────────────────

    /** 处理 Wws 实时上下线事件并更新 UI。 */
    private val socketListener = object : WwsClient.Listener {
        override fun onDeviceConnected(event: WwsClient.WssDeviceEvent) {
            updateDeviceState(event.deviceId, event.deviceName, true)
        }

        override fun onDeviceDisconnected(event: WwsClient.WssDeviceEvent) {
            updateDeviceState(event.deviceId, event.deviceName, false)
        }
    }

    /**
     * Registered at construction, so live events can add entries before any fetch finishes;
     * onCleared removes it.
     */
    init {
        WwsManager.addListener(socketListener)
    }

    /**
     * 处理来自 UI 的用户动作。
     */
    fun handleScreenEvent(intent: DeviceScreenEvent) {
        // Each screen event maps to exactly one private action here, not in the UI.
        when (intent) {
            DeviceScreenEvent.DismissRequested   -> startObserving()
            DeviceScreenEvent.RetryRequested     -> startHttpFetch()
            DeviceScreenEvent.RefreshRequested   -> copyDomainToClipboard()
        }
    }

    /**
     * 拉取设备列表，结果为空或失败时最多重试 3 次。
     */
    private fun startHttpFetch() {
        // Cancelling first keeps two fetches from racing to write the list.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true) }
            // Shows whatever DeviceRepository returns before the remote retries start; an empty
            // result leaves the state unchanged.
            refreshDevicesFromNetwork()

            var devices: List<DesktopDeviceListBean.Device>? = null
            var lastError: Throwable? = null
            // Up to three attempts, one second apart, stopping at the first non-empty list; if
            // every attempt returns an empty list, devices stays empty and the screen list is
            // cleared.
            for (attempt in 0 until 3) {
                if (attempt > 0) delay(1000)
                val result = runCatching { DesktopDeviceFetcher().fetchDevices() }
                val error = result.exceptionOrNull()
                // runCatching would also catch cancellation, so it is rethrown to let cancel() on
                // refreshJob actually stop the loop.
                if (error is CancellationException) throw error
                lastError = error
                devices = result.getOrNull()
                if (!devices.isNullOrEmpty()) break
            }

            // devices is null when the last attempt failed; then the old list stays and only the
            // loading flag is cleared.
            if (devices != null) {
                replaceDevices(devices)
                // Saved after the UI update, on a separate IO coroutine.
                syncDevices(devices)
            } else if (lastError != null) {
                mutableState.update { it.copy(isLoading = false) }
            }
        }
    }

    private suspend fun refreshDevicesFromNetwork() {
        val devices = DeviceRepository.fetchDevices()
        if (devices.isNotEmpty()) {
            val now = System.currentTimeMillis()
            mutableState.update { current ->
                current.copy(
                    devices = devices
                        .map { it.toDeviceItem(now) }
                        .filter { it.deviceType == DeviceType.PC }
                )
            }
        }
    }

    /**
     * 启动 Tagline 数据流订阅。
     */
    private fun startObserving() {
        // Each call starts a new collector that lives until the ViewModel is cleared; null or
        // empty values keep the previous banner.
        viewModelScope.launch {
            TaglineRepository.taglineFlow().collect { taglineUrl ->
                if (!taglineUrl.isNullOrEmpty()) {
                    mutableState.update { it.copy(banner = taglineUrl) }
                }
            }
        }
    }

    override fun onCleared() {
        refreshJob?.cancel()
        refreshJob = null

        // Without this the manager would still hold the listener, which references this ViewModel
        // after it is cleared.
        WwsManager.removeListener(socketListener)
        super.onCleared()
    }

    // ─── 纯计算 / 副作用 ─────────────────────────────────────────────────────


    /** 生成设备状态文案：当前设备、在线、离线或"X分钟/小时/天前在线"。 */
    private fun formatLastOnline(isCurrent: Boolean, isOnline: Boolean, lastLoginAt: Long, now: Long): String {
        if (isCurrent) return "当前设备"
        if (isOnline) return "在线"
        if (lastLoginAt <= 0L) return "离线"
        // Negative differences become zero. Example: 90 minutes ago gives 5,400,000 ms, past the
        // hour limit, so 5,400,000 / 3,600,000 = 1 and the text reads 1小时前在线; 30 seconds ago gives
        // 0 minutes, raised to 1 by maxOf.
        val diff = (now - toMillis(lastLoginAt)).coerceAtLeast(0L)
        return when {
            // 不足1小时显示分钟数，最少显示1分钟
            diff < 60 * 60_000L -> "${maxOf(1, diff / 60_000L)}分钟前在线"

            // 不足1天显示小时数
            diff < 24 * 60 * 60_000L -> "${maxOf(1, diff / (60 * 60_000L))}小时前在线"

            // 超过1天显示天数
            else -> "${maxOf(1, diff / (24 * 60 * 60_000L))}天前在线"
        }
    }



    /** 将 Device 映射为 UI 模型。 */
    private fun DesktopDeviceListBean.Device.toDeviceItem(now: Long): DeviceManagementDeviceUi {
        val isCurrent = deviceId == currentDeviceId
        // The type comes from isDesktop(), so only entries it accepts survive the PC filter
        // applied by callers.
        return DeviceManagementDeviceUi(
            deviceId = deviceId,
            deviceName = deviceName.ifBlank { "未命名设备" },
            online = isOnline,
            lastLoginAt = lastLoginAt,
            deviceType = if (isDesktop()) DeviceType.PC else DeviceType.MOBILE,
            subtitle = formatLastOnline(isCurrent, isOnline, lastLoginAt, now),
            isCurrentDevice = isCurrent
        )
    }

    /** 发送复制域名及提示事件。 */
    private fun copyDomainToClipboard() {
        viewModelScope.launch {
            eventChannel.send(DeviceEffect.CopyText("app.example"))
            eventChannel.send(DeviceEffect.ShowToast("已复制"))
        }
    }

    /** 将秒级时间戳换算为毫秒，已是毫秒的原样返回。 */
    private fun toMillis(epochValue: Long): Long =
        if (epochValue in 1L..9_999_999_999L) epochValue * 1_000L else epochValue

    /** deviceId 以 "|" 分段，第二段的系统名为 darwin / windows 时视为桌面端。 */
    private fun isDesktopPlatform(deviceId: String): Boolean {
        // For an id like a|darwin.x the second segment's text before the first dot is darwin,
        // giving true; ids with no second segment give false.
        val segments = deviceId.split("|")
        val osPart = segments.getOrNull(1)?.split(".")?.firstOrNull()?.lowercase()
        return osPart == "darwin" || osPart == "windows"
    }

    // ─── 内部工具 ─────────────────────────────────────────────────────────────

    private fun syncDevices(devices: List<DesktopDeviceListBean.Device>) {
        // Not tied to refreshJob, so cancelling a later fetch does not cancel a save already
        // launched.
        viewModelScope.launch(Dispatchers.IO) {
            DeviceRepository.saveDevices(devices)
        }
    }

    /**
     * 将 Device 列表之外的新设备增量更新入列表（不替换整个列表）。
     * 新设备（列表中不存在）直接插入。
     */
    private fun updateDeviceState(deviceId: String, deviceName: String, online: Boolean) {
        if (deviceId.isEmpty()) return
        // 只跟踪桌面端（darwin / windows）上下线。
        if (!isDesktopPlatform(deviceId)) return
        val now = System.currentTimeMillis()
        // update may rerun this lambda if another writer changes the state concurrently, so it
        // only builds a new list from current.
        mutableState.update { current ->
            val list = current.devices.toMutableList()
            val index = list.indexOfFirst { it.deviceId == deviceId }
            val isCurrent = deviceId == currentDeviceId
            // A new online device gets 0, which formatLastOnline never reads because online is
            // checked first; a new offline one is stamped now.
            val lastLoginAt = if (online) 0L else now
            if (index >= 0) {
                val old = list[index]
                // Going online keeps the previous timestamp; going offline stamps now, so the
                // subtitle then counts minutes since disconnect.
                val updatedLastLoginAt = if (online) old.lastLoginAt else now
                list[index] = old.copy(
                    deviceName = deviceName.ifBlank { old.deviceName },
                    online = online,
                    lastLoginAt = updatedLastLoginAt,
                    deviceType = resolveDeviceType(deviceId, old.deviceType),
                    subtitle = formatLastOnline(isCurrent, online, updatedLastLoginAt, now),
                    isCurrentDevice = isCurrent
                )
            } else {
                list.add(
                    DeviceManagementDeviceUi(
                        deviceId = deviceId,
                        deviceName = deviceName.ifBlank { "未命名设备" },
                        online = online,
                        lastLoginAt = lastLoginAt,
                        deviceType = resolveDeviceType(deviceId),
                        subtitle = formatLastOnline(isCurrent, online, lastLoginAt, now),
                        isCurrentDevice = isCurrent
                    )
                )
            }
            // Also clears loading, so a socket event can end the spinner before a fetch returns.
            current.copy(devices = list, isLoading = false)
        }
    }

    /** 用新拉取的列表替换 UI state，只保留 PC 设备。 */
    private fun replaceDevices(devices: List<DesktopDeviceListBean.Device>) {
        val now = System.currentTimeMillis()
        // Unlike updateDeviceState, this drops entries added by socket events that the fetched
        // list lacks.
        mutableState.update { current ->
            current.copy(
                devices = devices
                    .map { it.toDeviceItem(now) }
                    .filter { it.deviceType == DeviceType.PC },
                isLoading = false
            )
        }
    }

    /** 按 deviceId 格式推断设备类型；非桌面端时沿用传入的类型。 */
    private fun resolveDeviceType(
        deviceId: String,
        existing: DeviceType = DeviceType.MOBILE
    ): DeviceType {
        // Both calls in updateDeviceState come after the isDesktopPlatform check, so there this
        // always yields PC.
        if (isDesktopPlatform(deviceId)) return DeviceType.PC
        return existing
    }

    companion object
}
