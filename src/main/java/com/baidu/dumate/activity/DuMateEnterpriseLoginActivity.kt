/*
 * Hosts the Compose enterprise login screen and prefills its domain from the launching intent. Two
 * paths lead to login: the screen's finish callback, and the password-reset page returning
 * RESULT_OK. login activates an enterprise session. On success it shows a toast, posts event code
 * 1160, sets RESULT_OK and closes. A forced reset opens the reset page through resultLauncher,
 * whose result arrives in onActivityResult.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.login.view.ResetPasswordMode
import com.baidu.dumate.login.view.EnterpriseLoginScreen
import com.baidu.tzeditor.base.utils.ToastUtils
import app.message.EventMessage

/**
 * 企业账号登录入口页面（Compose）
 */
class DuMateEnterpriseLoginActivity : DuMateBaseActivity() {

    /**
     * Activity Result API launcher.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The launcher is registered during field initialisation, before the activity starts, as
        // the Activity Result API requires. Every result is passed to onActivityResult.
        onActivityResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.parseColor("#F7F9FC")

        // Falls back to an empty string when the extra is absent, for example when the page was
        // opened with start() rather than startWithDomain().
        val prefillDomain = intent.getStringExtra("extra_prefill_domain") ?: ""

        setContent {
            EnterpriseLoginScreen(
                onFinish = { domain, redirectUrl, onResult ->
                    login(domain, redirectUrl, onResult)
                },
                onForceResetPassword = { domain, sessionId ->
                    resultLauncher.launch(
                        DumateEnterpriseResetPWActivity.createIntent(
                            this,
                            ResetPasswordMode.FORCE_RESET,
                            sessionId,
                            domain
                        )
                    )
                },
                onExit = {
                    finish()
                },
                prefillDomain = prefillDomain,
            )
        }
    }

    // The reset page hands back the domain and redirect url to log in with
    private fun onActivityResult(result: ActivityResult) {
        // Any other result code, such as a cancelled reset, is ignored and this page stays open.
        if (result.resultCode == RESULT_OK) {
            val domain = result.data?.getStringExtra("extra_domain") ?: ""
            val redirectUrl = result.data?.getStringExtra("extra_redirect_url") ?: ""

            // No screen callback exists on this path, so the outcome is reported only by the
            // toasts in login.
            login(domain, redirectUrl) {}
        }
    }

    /**
     * Login callback — navigate back to caller Activity on success.
     */
    private fun login(domain: String, redirectUrl: String, onResult: (Boolean) -> Unit) {
        // Activate enterprise session
        EnterpriseSession.activate(
            domain,
            redirectUrl,
            { success ->
                onResult.invoke(success)
                // onResult runs before the success branch, so the screen learns the outcome even
                // when the activity is about to finish.
                if (success) {
                    ToastUtils.show(R.string.login_quick_login_success)
                    EventMessage.postCode(1160)
                    // Return result to caller Activity
                    setResult(RESULT_OK)
                    // start() and startWithDomain() use startActivity, so a caller opened that way
                    // receives no RESULT_OK.
                    finish()
                } else {
                    ToastUtils.show(R.string.login_quick_login_fail_tips)
                }
            },
        )
    }

    companion object ActivityLauncher {

        fun createIntent(activity: Activity): Intent {
            return Intent(activity, DuMateEnterpriseLoginActivity::class.java)
        }

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }

        @JvmStatic
        fun startWithDomain(activity: Activity, domain: String) {
            activity.startActivity(
                createIntent(activity).putExtra(
                    "extra_prefill_domain",
                    domain
                )
            )
        }
    }
}
