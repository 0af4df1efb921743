/*
 * Each call raises the retry key by one, so anything keyed on it runs again.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.runtime.MutableIntState

internal class RetryIncrementLambda(
    private val retryKeyState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        val current = retryKeyState.intValue
        retryKeyState.intValue = current + 1
    }
}
