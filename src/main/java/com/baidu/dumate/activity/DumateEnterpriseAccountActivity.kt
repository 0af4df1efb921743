/*
 * Hosts the enterprise account login screen in Compose. The static start helper launches it from
 * any activity, and the screen's back action closes it.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.login.view.EnterpriseAccountScreen

/**
 * 企业账号登录界面
 */
class DumateEnterpriseAccountActivity : DuMateBaseActivity() {

    companion object {

        /**
         * Exposed as a static method so Java callers can invoke it without going through
         * Companion.
         */
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(
                activity,
                DumateEnterpriseAccountActivity::class.java
            )
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        // Parsed as an opaque RGB hex string, so the navigation bar gets a fixed light color.
        window.navigationBarColor = android.graphics.Color.parseColor("#F7F9FC")
        setContent { EnterpriseAccountScreen(onBack = { finish() }) }
    }
}
