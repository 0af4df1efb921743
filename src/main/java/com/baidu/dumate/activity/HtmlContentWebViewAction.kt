/*
 * Callable object that pauses the HTML web view passed to it.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.ui.view.HtmlContentWebView

private object HtmlContentWebViewAction : (com.baidu.dumate.conversation.ui.view.HtmlContentWebView) -> Unit {
    override fun invoke(it: com.baidu.dumate.conversation.ui.view.HtmlContentWebView) = it.onPaused()
}
