package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class TodoListCollector(private val panel: NativeChatPanel, private val vm: ChatViewModel) : FlowCollector<List<Any?>> {
    /**
     * Ignores the list and rereads the current session state from the view model.
     */
    override suspend fun emit(list: List<Any?>) {
        panel.updateTodos(vm.sessionState.value)
    }
}
