/*
 * Callback that writes the given loading flag into the wrapped Compose state.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class SetChangePasswordLoadingState (private val isLoading: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        isLoading.value = loading
    }
}
