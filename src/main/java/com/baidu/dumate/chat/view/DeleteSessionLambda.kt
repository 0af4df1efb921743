/*
 * Deletes a session locally with retries, then asks a remote device to delete it as well. The
 * local step runs DeleteScheduleOrSessionLambda on the IO dispatcher. The remote step runs only
 * after a local success and when a device id is given. A failure of the remote step is logged, not
 * thrown.
 */
package com.baidu.dumate.chat.view

import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteSessionLambda(
    private val view: DuMateHistoryDrawerView,
    private val ssid: String,
    private val remoteDeviceId: String?,
    private val shouldDeleteScheduleJob: Boolean,
    private val jobId: String
) {

    suspend operator fun invoke() {
        var deleted = false
        // Up to three attempts at the local delete
        for (attempt in 0..2) {
            if (deleted) break
            // Exceptions are logged so the next attempt runs; after three failures the call
            // ends with nothing deleted.
            try {
                withContext(Dispatchers.IO) { DeleteScheduleOrSessionLambda(shouldDeleteScheduleJob, jobId, view, ssid).invoke() }
                deleted = true
            } catch (e: Exception) {
                AppLogger.error("DuMateHistoryDrawerView", "deleteSession attempt ${attempt + 1} failed: ${e.message}")
            }
        }
        // The id leaves hiddenSessionIds even when all three local attempts failed.
        view.hiddenSessionIds.remove(ssid)
        // A failed local delete, or a null or empty remoteDeviceId, skips the remote call, so the
        // non-null assertion below cannot fail.
        if (deleted && !remoteDeviceId.isNullOrEmpty()) {
            runCatching {
                withContext(Dispatchers.IO) { FetchRemoteDeleteResponseLambda(remoteDeviceId!!, ssid).invoke() }
            }.onFailure {
                AppLogger.error("DuMateHistoryDrawerView", "wss deleteSession failed: ${it.message}")
            }
        }
    }
}
