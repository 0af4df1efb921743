package com.baidu.dumate.activity

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.delegate.NativeChatDelegate
import com.baidu.dumate.conversation.util.ImageCompressor
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.module.schedule.ScheduleExecutionSessionItem
import com.baidu.dumate.request.DesktopDeviceFetcher
import com.baidu.dumate.util.PermissionDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DuMateChatActivity : FragmentActivity() {

    private lateinit var nativeDelegate: NativeChatDelegate

    fun requireLogin(onLoggedIn: () -> Unit) {
        val callback = object : LoginCallback() {
            override fun onLoginSuccess() {
                onLoggedIn()
            }
        }
        LoginActivity.startForResult(callback)
    }

    private fun loadDeviceContext(deviceId: String, deviceName: String, directory: String) {
        val token = deviceRequestToken
        lifecycleScope.launch {
            val device = runCatching {
                DesktopDeviceFetcher().fetchDevices().firstOrNull { it.deviceId == deviceId }
            }.getOrNull()
            // A newer request has started meanwhile; drop this result
            if (token != deviceRequestToken) {
                return@launch
            }
            // A failed fetch, an unknown id or an empty fetched name all fall back to the caller's
            // deviceName.
            val name = device?.deviceName?.takeIf { it.isNotEmpty() } ?: deviceName
            // A device that could not be fetched counts as offline.
            val online = device?.isOnline ?: false
            // The directory is queried only for an online device with a non-empty directory; a
            // failed query gives null.
            val directoryInfo = if (online && directory.isNotEmpty()) {
                runCatching { WwsBusinessClient.queryDirectoryInfo(deviceId) }.getOrNull()
            } else {
                null
            }
            // The directory query also suspends, so the token is checked again before touching the
            // delegate.
            if (token != deviceRequestToken) {
                return@launch
            }
            val text = buildDeviceContextText(name, directory, directoryInfo)
            // When both names are empty, null is passed instead of an empty string.
            nativeDelegate.updateDeviceInfo(true, deviceId, name.ifEmpty { null }, directory, online)
            if (text.isNotEmpty()) {
                sendMessage(text, null, online)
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
            for (permission in results.keys) {
                PermissionDialogHelper.handlePermission(this@DuMateChatActivity, permission)
            }
        }
    }

    private suspend fun compressAttachments(candidates: List<Uri>): List<Uri> =
        withContext(Dispatchers.IO) {
            // map keeps the results in the same order as candidates.
            candidates.map { ImageCompressor.compress(this@DuMateChatActivity, it) }
        }
}
