/*
 * Saves a new session title through the title-update request with retries on the IO dispatcher,
 * then mirrors the rename to the remote device. The remote call happens only after a successful
 * save and only with a non-empty device id and title. Remote failures are only logged, and the
 * caller never sees an error.
 */
package com.baidu.dumate.chat.view

import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun renameSessionRetry(
    remoteDeviceId: String?,
    ssid: String,
    input: String
) {
    // Up to three attempts to save the new title on the server
    var saved = false
    repeat(3) { attempt ->
        if (saved) return@repeat
        try {
            withContext(Dispatchers.IO) {
                updateSessionTitle(ssid, input)
            }
            saved = true
        } catch (apiError: Exception) {
            // Cancellation stops the retries instead of counting as a failed attempt.
            if (apiError is CancellationException) throw apiError
            AppLogger.warn("DuMateHistoryDrawerView", "renameSession attempt ${attempt + 1} failed: ${apiError.message}")
        }
    }
    // After three failures the method returns silently, and no remote rename is tried.
    if (!saved) return
    if (remoteDeviceId.isNullOrEmpty() || input.isEmpty()) return

    runCatching {
        withContext(Dispatchers.IO) {
            renameSessionRemote(remoteDeviceId, ssid, input)
        }
    }.onFailure {
        AppLogger.warn("DuMateHistoryDrawerView", "wss renameSession failed: ${it.message}")
    }
}
