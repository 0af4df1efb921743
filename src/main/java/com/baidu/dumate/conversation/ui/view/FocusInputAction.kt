/*
 * Expands the input text area now and again 120 ms later through the view's queue.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.widget.DuMateInputView

internal class FocusInputAction(private val input: DuMateInputView) : (() -> Unit) {
    override fun invoke() {
        input.showTextExpanded()
        input.postDelayed({ input.showTextExpanded() }, 120L)
    }
}
