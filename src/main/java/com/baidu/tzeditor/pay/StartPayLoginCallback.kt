package com.baidu.tzeditor.pay

import android.content.Context
import com.baidu.dumate.login.LoginCallback

class StartPayLoginCallback : LoginCallback() {

    /**
     * Must be set before login succeeds, because payment launches with it.
     */
    lateinit var context: Context

    override fun onLoginSuccess() {
        PayUtils.launchPay(PayUtils, context, null)
    }
}
