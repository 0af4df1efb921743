/*
 * Forwards each question event from the view model to onQuestionAsked, collecting on the
 * activity's lifecycle scope.
 */
package com.baidu.dumate.activity.debug

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

fun NativeChatTestActivity.opencodeEventCollectCoroutine() = lifecycleScope.launch {
        chatViewModel.questionEvents.collect { event ->
            onQuestionAsked(event)
        }
    }
