/*
 * Adapts NativeChatPanel.backfillQuoteFromTarget into a plain ActionTarget callback function.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.action.ActionTarget

class ActionEndRef(private val receiver: NativeChatPanel) :
    (ActionTarget) -> Unit by receiver::backfillQuoteFromTarget
