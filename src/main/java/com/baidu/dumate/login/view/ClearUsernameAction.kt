/*
 * Resets the shared username state to empty each time it is invoked.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class ClearUsernameAction(private val username: MutableState<String>) : () -> Unit {
    override fun invoke() {
        username.value = ""
    }
}
