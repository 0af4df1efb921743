/*
 * Adapts NativeChatPanel.backfillQuoteFromSelection into a plain SelectionQuote callback function.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.ui.action.SelectionQuote

class MenuActionRef(private val receiver: NativeChatPanel) :
    (SelectionQuote) -> Unit by receiver::backfillQuoteFromSelection
