package com.baidu.dumate.activity

import com.baidu.dumate.conversation.data.local.InputDraftController

/** Chains the caller's previous on-restored action with [fill], reinstalling [previous] on the controller. */
internal class DraftRestoreAction(
    private val controller: InputDraftController,
    private val previous: (() -> Unit)?,
    private val fill: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Restored first, so this wrapper runs once; later restores call only previous.
        controller.onRestored = previous
        previous?.invoke()
        fill()
    }
}
