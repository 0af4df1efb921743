package com.baidu.dumate.activity

import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.module.modeltier.ModelTierController
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * Observes the model tier for the current session id and routes it into the Activity's input bar;
 * switching sessions switches to that session's tier flow.
 */
internal class ModelTierObserver(
    private val vm: ChatViewModel,
    private val activity: DuMateChatActivity
) {
    suspend fun observe() {
        vm.sessionState
            .map { it.session?.id }
            .transformLatest { sessionId -> emitAll(ModelTierController.observeTier(sessionId)) }
            .collect(ModelTierLabelCollector(activity))
    }
}
