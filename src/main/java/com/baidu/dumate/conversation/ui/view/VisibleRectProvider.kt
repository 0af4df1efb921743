/*
 * Supplies the panel's visible conversation rectangle each time it is invoked.
 */
package com.baidu.dumate.conversation.ui.view

import android.graphics.Rect

internal class VisibleRectProvider(private val panel: NativeChatPanel) : (() -> Rect) {
    override fun invoke(): Rect = panel.conversationVisibleRect()
}
