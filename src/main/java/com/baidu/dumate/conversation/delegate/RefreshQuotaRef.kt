/*
 * Wraps H5ChatDelegate.refreshQuotaForSend as a suspend function value that returns nothing.
 */
package com.baidu.dumate.conversation.delegate

internal class RefreshQuotaRef(private val delegate: H5ChatDelegate) : suspend () -> Unit {
    override suspend operator fun invoke() {
        delegate.refreshQuotaForSend()
    }
}
