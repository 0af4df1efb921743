/*
 * No-argument callback that flips the wrapped confirm-password visibility state on each call.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class ToggleConfirmPasswordVisibility(private val confirmPasswordVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmPasswordVisible.value = !confirmPasswordVisible.value

    }
}
