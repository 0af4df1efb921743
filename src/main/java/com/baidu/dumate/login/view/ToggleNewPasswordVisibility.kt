/*
 * No-argument callback that inverts the wrapped new-password visibility state each time.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class ToggleNewPasswordVisibility (private val newPasswordVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        newPasswordVisible.value = !newPasswordVisible.value
    }
}
