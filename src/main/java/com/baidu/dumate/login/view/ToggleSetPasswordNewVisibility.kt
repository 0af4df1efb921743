/*
 * No-argument callback that inverts the wrapped new-password visibility state per call.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class ToggleSetPasswordNewVisibility  (private val newPasswordVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        newPasswordVisible.value = !newPasswordVisible.value
    }
}
