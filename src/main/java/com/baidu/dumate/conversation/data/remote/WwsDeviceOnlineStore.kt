/*
 * Keeps an in-memory set of the device ids the WWS connection reports as online, so isOnlineDevice
 * can answer from memory. start registers a listener on WwsManager once. After that, connection
 * and device events add, remove, replace or clear ids, and full refreshes run on a background IO
 * scope through WwsBusinessClient.getDevices. Every read and write of the set synchronizes on the
 * set itself.
 */
package com.baidu.dumate.conversation.data.remote

import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object WwsDeviceOnlineStore {
    /**
     * Keeps insertion order and ignores duplicate ids. It also serves as the lock object for every
     * access.
     */
    private val onlineDeviceIds = linkedSetOf<String>()
    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later refreshes can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Stops start from registering the listener more than once.
     */
    private var started = false

    private val listener = object : WwsClient.Listener {
        override fun onConnected() {
            refreshOnlineDevices()
        }

        override fun onDeviceList(devices: List<WwsClient.WssDevice>) {
            updateOnlineDevices(devices)
        }

        override fun onDeviceConnected(event: WwsClient.WssDeviceEvent) {
            synchronized(onlineDeviceIds) {
                onlineDeviceIds.add(event.deviceId)
            }
        }

        override fun onDeviceDisconnected(event: WwsClient.WssDeviceEvent) {
            synchronized(onlineDeviceIds) {
                onlineDeviceIds.remove(event.deviceId)
            }
        }

        // After a close, no device counts as online until a device list or a refresh fills the set
        // again.
        override fun onClosed(code: Int, reason: String) {
            synchronized(onlineDeviceIds) {
                onlineDeviceIds.clear()
            }
        }
    }

    fun start() {
        if (started) return
        started = true
        val clientManager = WwsManager

        clientManager.addListener(listener)
        // Refreshes at once only if already connected; otherwise onConnected triggers the refresh
        // when the connection comes up.
        if (clientManager.isConnected()) {
            refreshOnlineDevices()
        }
    }

    fun isOnlineDevice(deviceId: String?): Boolean {
        if (deviceId.isNullOrEmpty()) return false
        // Tracking starts lazily on the first query. That call can still return false, because the
        // refresh has only been launched, not finished.
        start()
        return synchronized(onlineDeviceIds) { onlineDeviceIds.contains(deviceId) }
    }

    private fun refreshOnlineDevices() {
        scope.launch {
            // Any exception from getDevices is logged, and the set is left as it was.
            runCatching { WwsBusinessClient.getDevices() }
                .onSuccess(::updateOnlineDevices)
                .onFailure { AppLogger.e("WwsDeviceOnlineStore", "refresh online devices failed: ${it.message}") }
        }
    }

    private fun updateOnlineDevices(devices: List<WwsClient.WssDevice>) {
        synchronized(onlineDeviceIds) {
            // Replaces rather than merges. For example, devices A (online) and B (offline) leave
            // exactly {A}, which drops any id added earlier by onDeviceConnected.
            onlineDeviceIds.clear()
            devices
                .filter { it.online }
                .forEach { onlineDeviceIds.add(it.deviceId) }
        }
    }
}
