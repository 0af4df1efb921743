package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Collection stops when the activity drops below STARTED and restarts on return, so the panel only
 * updates while visible.
 */
internal suspend fun AppCompatActivity.observeTodos(vm: ChatViewModel, panel: NativeChatPanel) {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        vm.sessionState.map { it.todos to it.isBusy }.distinctUntilChanged().collect { (todos) ->
            panel.setTodos(todos)
        }
    }
}
