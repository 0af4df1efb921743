/*
 * Collects the view model's payloads, suspending until that flow ends or the coroutine is
 * cancelled.
 */
package com.baidu.dumate.activity.debug

internal suspend fun NativeChatTestActivity.collectMessages() {
    viewModel.payloads.collect(MessageListCollector(this))
}
