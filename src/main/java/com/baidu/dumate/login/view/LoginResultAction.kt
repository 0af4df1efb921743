/*
 * Ends a login attempt: clears the shared loading flag and toasts a network error on failure.
 */
package com.baidu.dumate.login.view

import android.content.Context
import androidx.compose.runtime.MutableState
import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.ToastUtils

class LoginResultAction(
    private val context: Context,
    private val isLoading: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Cleared on every outcome, so loading never stays stuck after a success or a failure.
        isLoading.value = false
        if (!success) {
            ToastUtils.show(context.getString(R.string.enterprise_login_network_error))
        }
    }
}
