/*
 * Flips the shared password-visibility flag on each invocation, alternating between shown and
 * hidden.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class TogglePasswordAction(private val passwordVisible: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
