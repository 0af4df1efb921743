/*
 * After a successful login, opens the dialog command web page in DuMateWebActivity, unless the
 * hosting activity is finishing or destroyed.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.request.RequestUrls

class CoffeeLoginCallback(private val activity: AppCompatActivity) : LoginCallback() {
    override fun onLoginSuccess() {
        // This check stops a page from being started from a closing activity.
        if (activity.isFinishing || activity.isDestroyed) return
        DuMateWebActivity.WebPageLauncher.openWebPage(
            activity,
            RequestUrls.dialogCommandUrl,
            "",
            false
        )
    }
}
