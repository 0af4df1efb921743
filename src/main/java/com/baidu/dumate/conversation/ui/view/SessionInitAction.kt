/*
 * No-argument callback that launches a coroutine waiting for the workspace to be ready. It returns
 * at once, and the wait is cancelled with the activity's lifecycle.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.launch

class SessionInitAction(
    private val activity: AppCompatActivity,
    private val vm: ChatViewModel,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            SessionInitCoroutine(vm).invoke()
        }
    }
}
