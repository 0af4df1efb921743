/*
 * Login callback that refreshes the setting activity's user info on success and ignores failures.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.login.LoginCallback

class LoginSuccessCallback(private val activity: DuMateSettingActivity) : LoginCallback() {
    override fun onLoginSuccess() {
        DuMateSettingActivity.refreshUserInfoOf(activity)
    }

    override fun onLoginFailure() {
        // no-op
    }
}
