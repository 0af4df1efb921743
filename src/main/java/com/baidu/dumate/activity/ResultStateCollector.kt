/*
 * Pushes each ShareSelectionState into the share panel controller and the scope dialog, then
 * resizes the activity's share panel.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.flow.FlowCollector
import message2.ShareSelectionState
import app.chat.intent.ShareScopeDialog
import app.chat.intent.SharePanelController

/**
 * Collects share selection state.
 */
internal class ResultStateCollector(
    private val controller: SharePanelController,
    private val scopeDialog: ShareScopeDialog,
    private val activity: DuMateChatActivity
) : FlowCollector<ShareSelectionState> {
    override suspend fun emit(value: ShareSelectionState) {
        controller.bindState(value)
        scopeDialog.bind(value.scope)
        // The height is read only after bindState and the scope binding have run.
        activity.updateSharePanel(value.visible, controller.currentPanelHeight())
        // Hidden states and states not in moment mode skip onPromptSent.
        if (value.visible && value.isMomentMode) {
            activity.onPromptSent(value)
        }
    }
}
