package com.baidu.dumate.conversation.ui.view

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.ubc.DumateUbcManager

class NativeChatPanel(
    private val hostActivity: AppCompatActivity,
    root: View,
    private val inputView: DuMateInputView?,
    private val actionListener: AppChatActionListener
) {

    /**
     * 发送“继续”消息。
     */
    private fun ContinueMessageAction() {
        // onSent reports the session and trace ids of this message.
        getChatViewModel()?.sendMessage(
            text = "继续",
            emptyList(),
            emptyList(),
            requestHeaders = RequestHeaders.create(),
            source = "continue",
            onSent = ::SessionTraceCallback
        )
    }

    private fun FocusInputAction(input: DuMateInputView) {
        input.showTextExpanded()
        // 延迟再次执行
        input.postDelayed({
            input.showTextExpanded()
        }, 120)
    }

    /**
     * Collects only while the activity is at least STARTED, cancels on stop and restarts on each
     * start; suspends until the activity is destroyed.
     */
    private suspend fun ContinueLifecycleLaunch(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.permissionUpdateFlow.collect { update ->
            val lastUserMessage = chatAdapter.findLastUserMessage()
            chatAdapter.insertLocalReplyMessageAfter(lastUserMessage, update.assistantReply)
            // Posted so the scroll runs after the inserted reply is laid out; the target is the
            // last index, itemCount - 1.
            chatRecycler.post {
                chatAdapter.viewBinding
                    .scrollToPosition(chatAdapter.itemCount - 1)
            }
        }
    }

    private suspend fun WorkspaceFlowLifecycleLaunch(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.sessionEvents.collect { event ->
            val activeSessionId = viewModel.workspaceState.value.activeSessionId
            // Events for any session other than the active one are dropped, so only the active
            // session's dialog is closed.
            if (event.sessionId != activeSessionId) return@collect
            val currentFragment = activity.supportFragmentManager
                .findFragmentByTag(event.fragment.tag)
            if (currentFragment is DialogFragment) {
                // Allowing state loss avoids the exception a normal dismiss throws once the
                // activity's state is saved.
                currentFragment.dismissAllowingStateLoss()
            }
        }
    }

    private fun SessionTraceCallback(sessionId: String, traceId: String) {
        DumateUbcManager.reportContinue(sessionId, traceId)
    }

    private suspend fun MessageStateLifecycleLaunch(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.shareStateFlow.collect { state ->
            val selectable = state.visible
            // The set is for membership checks; display order comes from state.selectedBlockIds.
            val selectedIds = state.items.mapTo(mutableSetOf()) { it.blockId }
            chatAdapter.setSelection(
                visible = selectable,
                selectedBlockIds = selectedIds,
                orderedBlockIds = state.selectedBlockIds
            )
        }
    }

    private suspend fun LoadingStateLifecycleLaunch(
        activity: AppCompatActivity,
        viewModel: ChatViewModel
    ) = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.sessionReady.collect { ready ->
            chatAdapter.setShareEnabled(ready)
        }
    }
}
