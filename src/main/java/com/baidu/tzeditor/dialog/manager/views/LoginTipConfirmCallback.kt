package com.baidu.tzeditor.dialog.manager.views

import com.baidu.dumate.login.LoginCallback
import login.LoginResult

class LoginTipConfirmCallback : LoginCallback() {

    /**
     * Must be assigned before a failure is reported, or the lateinit access throws.
     */
    lateinit var callback: (LoginResult) -> Unit

    override fun onLoginSuccess() {
        throw NullPointerException()
    }

    override fun onLoginFailure() {
        super.onLoginFailure()
        callback(LoginResult.Failure)
    }
}
