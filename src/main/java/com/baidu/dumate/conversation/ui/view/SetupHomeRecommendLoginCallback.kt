/*
 * A login callback whose success handler does nothing.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.login.LoginCallback

class SetupHomeRecommendLoginCallback : LoginCallback() {
    override fun onLoginSuccess() {}
}
