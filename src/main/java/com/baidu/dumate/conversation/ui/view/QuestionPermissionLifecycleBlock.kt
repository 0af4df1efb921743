/*
 * Runs three coroutines while the activity is at least STARTED: one passes question events for the
 * active session to the panel, one runs PermissionUpdateObserver, and one dismisses the "question"
 * dialog when the active session changes. repeatOnLifecycle starts them again each time the
 * activity reaches STARTED and cancels them when it falls below STARTED.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

internal class QuestionPermissionLifecycleBlock(
    private val activity: AppCompatActivity,
    private val vm: ChatViewModel,
    private val panel: NativeChatPanel
) {
    /**
     * Suspends until the activity's lifecycle is destroyed.
     */
    suspend fun observe() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                vm.opencodeEvents.collect { event: OpencodeEvent.QuestionAsked ->
                    // Only handle events that belong to the currently active session
                    if (event.sessionID == vm.workspaceState.value.activeSessionId) panel.handleOpencodeEvent(event)
                }
            }
            launch { PermissionUpdateObserver(vm, panel)() }
            // The flow's current id is emitted again on every restart, and drop(1) skips it, so
            // only changes seen while started dismiss the dialog.
            launch {
                // Dismiss an open question dialog whenever the active session changes (the initial value is skipped)
                vm.workspaceState
                    .map { it.activeSessionId }
                    .distinctUntilChanged()
                    .drop(1)
                    .collect { activity.supportFragmentManager.findFragmentByTag("question")?.let { (it as? DialogFragment)?.dismissAllowingStateLoss() } }
            }
        }
    }
}
