/*
 * Sends the pin request on IO; on success it updates the local pin store and the drawer view,
 * otherwise it shows a failure toast on Main.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.chat.util.PinnedSessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun doTogglePin(
    targetPinned: Boolean,
    ssid: String,
    view: DuMateHistoryDrawerView,
    task: DrawerItem.Task,
) {
    val success = runCatching {
        withContext(Dispatchers.IO) {
            doPinRequest(task, targetPinned, ssid)
        }
    }.isSuccess
    // Local pin state changes only after the request succeeds, so a failed request leaves it
    // unchanged.
    if (success) {
        if (targetPinned) {
            PinnedSessionStore.setPinnedTime(ssid)
        } else {
            PinnedSessionStore.unpin(ssid)
        }
        DuMateHistoryDrawerView.updateTaskPinStateFromView(view, ssid, targetPinned)
    } else {
        withContext(Dispatchers.Main) {
            showPinFailureToast(targetPinned)
        }
    }
}
