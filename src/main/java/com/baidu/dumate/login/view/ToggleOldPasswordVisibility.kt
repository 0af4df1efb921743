/*
 * No-argument callback that inverts the wrapped old-password visibility state each time.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class ToggleOldPasswordVisibility (private val oldPasswordVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        oldPasswordVisible.value = !oldPasswordVisible.value
    }
}
