/*
 * Loads sidebar sessions from the view's conversation API when one is set, otherwise builds them
 * locally from the view's tasks; any other failure is logged and gives null.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.request.SessionSidebarRepository
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.CancellationException

internal suspend fun loadSessions(view: DuMateHistoryDrawerView): List<SessionSidebarRepository.TypedSession>? {
    return runCatching {
        val api = view.conversationApi
        if (api != null) api.listSessions()
        else SessionSidebarRepository().buildSidebar(view.getTasks()).items
    }.onFailure {
        // Cancellation is rethrown so the caller's coroutine still stops instead of getting null.
        if (it is CancellationException) throw it
        AppLogger.error("DuMateHistoryDrawerView", "loadRemoteSessions failed", it)
    }.getOrNull()
}
