/*
 * Sends one session's read status to a desktop device on the IO dispatcher, keeping that call off
 * the caller's thread.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.util.SessionReadStatusStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The three strings go to syncToDesktop unchanged, in device, session, status order.
 */
class UpdateReadStatusJob(private val sessionId: String, private val readStatus: String, private val desktopDeviceId: String) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Failures of the sync are ignored.
        try {
            withContext(Dispatchers.IO) {
                SessionReadStatusStore.syncToDesktop(desktopDeviceId, sessionId, readStatus)
            }
        } catch (_: Throwable) {}
    }
}
