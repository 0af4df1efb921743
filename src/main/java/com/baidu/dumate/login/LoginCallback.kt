/*
 * Login result callback whose two hooks both default to doing nothing.
 */
package com.baidu.dumate.login

import com.baidu.sapi2.NoProguard

abstract class LoginCallback : NoProguard {
    open fun onLoginSuccess() {}

    open fun onLoginFailure() {}
}
