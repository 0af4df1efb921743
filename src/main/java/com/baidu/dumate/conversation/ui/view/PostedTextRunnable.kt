/*
 * When run, this passes the stored text to the panel's handleTitleChange.
 */
package com.baidu.dumate.conversation.ui.view

import android.view.View

internal class PostedTextRunnable(
    private val view: View,
    private val panel: NativeChatPanel,
    private val text: String,
) : Runnable {
    override fun run() {
        panel.handleTitleChange(text)
    }
}
