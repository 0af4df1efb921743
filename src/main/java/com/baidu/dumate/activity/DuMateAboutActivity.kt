/*
 * Shows an about screen: onCreate inflates the layout, lets content draw under a transparent
 * status bar, fills in the app version and wires each row to a handler. The back handler finishes
 * the activity. Each of the four row handlers opens a page in DuMateWebActivity, using a URL from
 * RequestUrls and a fixed title. The two data-list handlers also report an event through
 * DumateUbcManager after opening the page.
 */
package com.baidu.dumate.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.request.RequestUrls
import com.baidu.ubc.DumateUbcManager

@StabilityInferred(parameters = 1)
class DuMateAboutActivity : DuMateBaseActivity() {

    private fun onBackClick(v: View) {
        finish()
    }

    private fun openUserAgreement(v: View) {
        DuMateWebActivity.open(
            this,
            RequestUrls.userAgreementUrl(),
            "用户协议"
        )
    }

    private fun openPrivacyPolicy(v: View) {
        DuMateWebActivity.open(
            this,
            RequestUrls.privacyPolicyUrl(),
            "隐私政策"
        )
    }

    private fun openPersonalInfoList(v: View) {
        DuMateWebActivity.open(
            this,
            RequestUrls.personalInfoUrl(),
            "个人信息收集清单"
        )
        DumateUbcManager.reportPersonalUpgrade("personal_information_list")
    }

    private fun openThirdPartySharingList(v: View) {
        DuMateWebActivity.open(
            this,
            RequestUrls.thirdPartySharingUrl(),
            "第三方信息共享清单"
        )
        DumateUbcManager.reportPersonalUpgrade("party_information_list")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dumate_about)
        window.statusBarColor = Color.TRANSPARENT

        val titleBar = findViewById<View>(R.id.titleBar)
        // Because the status bar is transparent, the title bar gets top padding equal to the
        // system status_bar_height dimension. getIdentifier returns 0 when no such resource
        // exists, and the padding then stays 0.
        val statusBarHeightResId = resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        )
        val statusBarHeight = if (statusBarHeightResId > 0) {
            resources.getDimensionPixelSize(statusBarHeightResId)
        } else 0
        titleBar.setPadding(0, statusBarHeight, 0, 0)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { v -> onBackClick(v) }

        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        // If the package lookup throws, the label falls back to a fixed version text instead of
        // crashing onCreate.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            tvVersion.text = "V." + pInfo.versionName
        } catch (e: Exception) {
            tvVersion.text = "V.1.0.0"
        }

        findViewById<View>(R.id.layoutUserAgreement).setOnClickListener { v -> openUserAgreement(v) }
        findViewById<View>(R.id.layoutPrivacyPolicy).setOnClickListener { v -> openPrivacyPolicy(v) }
        findViewById<View>(R.id.layoutPersonalInfo).setOnClickListener { v -> openPersonalInfoList(v) }
        findViewById<View>(R.id.layoutThirdPartySharing).setOnClickListener { v -> openThirdPartySharingList(v) }
    }
}
