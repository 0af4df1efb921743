/*
 * Hosts a Compose screen for changing or force-resetting an enterprise password, taking the mode,
 * session id and domain from the extras that createIntent writes. On success, FORCE_RESET hands
 * the domain and a redirect URL back through setResult, and every other mode reports to
 * LoginManager instead. Both paths then close the activity. A caller launched through start
 * receives no result, so FORCE_RESET callers need createIntent with a result-based launch.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.login.view.DumateEnterpriseResetPasswordScreen
import com.baidu.dumate.login.view.ResetPasswordMode

class DumateEnterpriseResetPWActivity : DuMateBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从 intent 获取参数
        val mode = intent.getSerializableExtra(EXTRA_MODE) as? ResetPasswordMode
            ?: ResetPasswordMode.CHANGE
        // A missing session id becomes an empty string rather than null, so the screen always gets
        // a non-null value.
        val sessionId = intent.getStringExtra(EXTRA_SESSION_ID) ?: ""
        // A missing or blank domain extra falls back to the stored enterprise domain, which is
        // empty when no enterprise session is stored.
        val domain = (intent.getStringExtra(EXTRA_DOMAIN)?.takeIf { it.isNotBlank() } ?: EnterpriseSession.getDomain())!!

        setContent {
            DumateEnterpriseResetPasswordScreen(
                mode = mode,
                sessionId = sessionId,
                onBack = { finish() },
                onSuccess = { redirectUrl ->
                    if (mode == ResetPasswordMode.FORCE_RESET) {
                        // Only the FORCE_RESET path returns data, so the caller can continue to
                        // redirectUrl for the resolved domain.
                        val resultIntent = Intent().apply {
                            putExtra(EXTRA_DOMAIN, domain)
                            putExtra(EXTRA_REDIRECT_URL, redirectUrl)
                        }
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    } else {
                        LoginManager.onEnterprisePasswordChanged(moveLeft = true, enterpriseDomain = domain)
                        finish()
                    }
                },
            )
        }
    }

    companion object {
        private const val EXTRA_MODE = "extra_mode"
        private const val EXTRA_SESSION_ID = "extra_session_id"
        /**
         * This key is read from the launching intent and also reused for the result intent.
         */
        private const val EXTRA_DOMAIN = "extra_domain"
        private const val EXTRA_REDIRECT_URL = "extra_redirect_url"

        fun createIntent(
            activity: Activity,
            mode: ResetPasswordMode,
            sessionId: String,
            domain: String,
        ): Intent {
            return Intent(activity, DumateEnterpriseResetPWActivity::class.java).apply {
                // The mode travels as a Serializable; onCreate falls back to CHANGE if it is
                // absent or of another type.
                putExtra(EXTRA_MODE, mode)
                putExtra(EXTRA_SESSION_ID, sessionId)
                putExtra(EXTRA_DOMAIN, domain)
            }
        }

        fun start(
            activity: Activity,
            mode: ResetPasswordMode,
            sessionId: String,
            domain: String,
        ) {
            activity.startActivity(createIntent(activity, mode, sessionId, domain))
        }
    }
}
