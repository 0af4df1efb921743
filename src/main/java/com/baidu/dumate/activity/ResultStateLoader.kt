package com.baidu.dumate.activity

import app.chat.intent.ShareScopeDialog
import app.chat.intent.SharePanelController

/**
 * Loads share selection state from view model.
 */
internal class ResultStateLoader(
    private val controller: SharePanelController,
    private val scopeDialog: ShareScopeDialog,
    private val activity: DuMateChatActivity
) {
    /**
     * Suspends while collecting shareStateFlow. Each call builds a new collector, but they share
     * the same controller and dialog.
     */
    suspend fun load() {
        activity.chatViewModel.shareState.collect(
            ResultStateCollector(
                controller = controller,
                scopeDialog = scopeDialog,
                activity = activity
            )
        )
    }
}
