/*
 * LoginCallback subclass whose onLoginSuccess override takes no action on success.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.login.LoginCallback

private class SecondaryCapsuleLoginCallback : LoginCallback() {
    override fun onLoginSuccess() {
    }
}
