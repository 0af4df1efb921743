/*
 * Login callback whose success handler does nothing.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.login.LoginCallback

class ConnectComputerLoginCallback : LoginCallback() {
    override fun onLoginSuccess() {}
}
