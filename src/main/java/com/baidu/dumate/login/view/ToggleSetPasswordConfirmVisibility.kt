/*
 * No-argument callback that flips the wrapped confirm-password visibility state on every call.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class ToggleSetPasswordConfirmVisibility (private val confirmPasswordVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmPasswordVisible.value = !confirmPasswordVisible.value
    }
}
