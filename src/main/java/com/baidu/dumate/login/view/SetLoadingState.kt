/*
 * Callback that stores each loading flag it receives in the wrapped Compose state.
 */
package com.baidu.dumate.login.view

import androidx.compose.runtime.MutableState

class SetLoadingState (private val isLoading: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        isLoading.value = loading
    }
}
