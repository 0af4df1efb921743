/*
 * Builds the Mine page from a view binding and wires each row to a web page, an activity, a login
 * or logout. The profile loads once in onCreate through refreshUserInfoOf, while points reload on
 * every onResume. growthEnabled and contestEnabled are changed only through the companion setters.
 * They take effect when updateBannersOf rebuilds the single banner pager from them. The companion
 * functions take the activity as an argument, so code outside the class can reach its private
 * members and methods.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.bean.UserInfoBean
import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.databinding.ActivityDumateSettingBinding
import com.baidu.dumate.databinding.ItemDumatePersonalMenuBinding
import com.baidu.dumate.device.DeviceManagementActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.view.showAccountSwitchDialog
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.request.UserInfoRequest
import kotlinx.coroutines.launch

/**
 * The Mine page: profile, membership and points, the growth and contest banners, logout, and the
 * entries to About, Privacy and the cloud browser. Opened by the bridge's openMine after login.
 */
class DuMateSettingActivity : DuMateBaseActivity() {

    /**
     * Assigned at the start of onCreate, before any listener or request can touch the views.
     */
    private lateinit var binding: ActivityDumateSettingBinding
    /**
     * Both flags start false, so the banner pager stays hidden until a setter turns one on and
     * updateBannersOf runs.
     */
    private var growthEnabled = false
    private var contestEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inflater's result is cast with as, so it must be an ActivityDumateSettingBinding or
        // a ClassCastException is thrown here.
        binding = SettingBindingInflater(this).invoke() as ActivityDumateSettingBinding
        binding.ivBack.setOnClickListener { finish() }
        binding.layoutPoints.setOnClickListener { openPoints(this) }
        binding.tvUpgrade.setOnClickListener { DuMateWebActivity.openWebPage(this, PointsQuotaManager.buildGenericUpgradeUrl()) }
        binding.layoutUser.setOnClickListener { LoginManager.login(this, "", "mine_switch", LoginSuccessCallback(this)) }
        binding.tvSwitchAccount.setOnClickListener { showAccountSwitchDialog(this) }
        binding.itemEnterprise.tvMenuTitle.setText(R.string.enterprise_account_title)
        // Whether this is an enterprise login is read once at creation, so the row does not follow
        // a later account change until the page is recreated.
        binding.itemEnterprise.root.visibility = if (LoginManager.isEnterpriseLogin()) View.VISIBLE else View.GONE
        binding.itemEnterprise.root.setOnClickListener { DumateEnterpriseAccountActivity.start(this) }
        binding.itemSubscribe.tvMenuTitle.text = "订阅管理"
        binding.itemSubscribe.root.setOnClickListener {
            DuMateWebActivity.openWebPage(this, RequestUrls.subscriptionManagementUrl(), "订阅管理")
        }
        binding.tvLogout.setOnClickListener {
            LoginManager.logout()
            finish()
        }
        binding.menuRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.menuRecyclerView.adapter = MenuAdapter(this)
        // The profile is requested once per creation; points are left to onResume so they refresh
        // every time the page returns.
        refreshUserInfoOf(this)
        // This is launched in lifecycleScope, so the observation ends when the activity is
        // destroyed.
        lifecycleScope.launch { observeGrowthAndContestVisibility(this@DuMateSettingActivity) }
    }

    override fun onResume() {
        super.onResume()
        // Every resume starts a new fetch, and the views change only when that fetch returns a
        // value.
        lifecycleScope.launch { refreshPoints() }
    }

    /** Shows the used and total points; a failed call leaves the last values. */
    private suspend fun refreshPoints() {
        // A failed fetch returns before anything changes. The membership cache is still updated
        // when quota.result is null, although the text views then keep their old values.
        val quota = fetchPointsQuota().getOrNull() ?: return
        PointsQuotaManager.updateMembershipLevelCache(quota)
        val result = quota.result ?: return
        // Unlimited points show 无限. Otherwise, usedPoints 120 and totalPoints 500 show 120/500; a
        // missing value leaves its side empty, as in /500.
        binding.tvPoints.text = if (result.isUnlimited) "无限" else "${result.usedPoints.orEmpty()}/${result.totalPoints.orEmpty()}"
        // The level is read from the cache updated just above, so it matches this quota.
        binding.tvMembership.text = PointsQuotaManager.getMembershipLevel().displayName
    }

    private fun showUserInfo(data: UserInfoBean) {
        // A response without a result leaves the profile views as they were.
        val result = data.result ?: return
        binding.tvUsername.text = result.displayName.orEmpty()
        binding.tvEnterpriseOrg.text = result.organizationName.orEmpty()
        // The organization line is hidden when the name is null or empty.
        binding.tvEnterpriseOrg.visibility = if (result.organizationName.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The growth and contest banners share one pager; none shown hides it. */
    private fun updateBanners() {
        // Growth comes first, then contest. With only contestEnabled set, the pager has one page
        // titled 自媒体大赛.
        val banners = buildList {
            if (growthEnabled) add("成长计划" to RequestUrls.boosterPlanUrl())
            if (contestEnabled) add("自媒体大赛" to RequestUrls.mediaContestUrl)
        }
        binding.pagerGrowthContest.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
        // A new adapter is set on each call, replacing the old pages rather than updating them.
        binding.pagerGrowthContest.adapter = BannerAdapter(this, banners)
        RechargePlanBannerShowHandler(growthEnabled)
        ContestBannerShowHandler(contestEnabled)
    }

    private class BannerAdapter(
        private val activity: Activity,
        private val banners: List<Pair<String, String>>
    ) : RecyclerView.Adapter<SettingBannerViewHolder>() {
        /**
         * Each page is a plain TextView sized MATCH_PARENT in both directions, so it fills the
         * pager.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SettingBannerViewHolder(TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            })

        override fun onBindViewHolder(holder: SettingBannerViewHolder, position: Int) {
            val (title, url) = banners[position]
            (holder.itemView as TextView).text = title
            holder.itemView.setOnClickListener { DuMateWebActivity.openWebPage(activity, url, title) }
        }

        override fun getItemCount() = banners.size
    }

    private class MenuAdapter(private val activity: Activity) : RecyclerView.Adapter<SettingBannerViewHolder>() {
        /**
         * The rows appear in a fixed order, position maps directly to an entry, and a tap starts
         * that activity with a plain intent.
         */
        private val items = listOf(
            "关于" to DuMateAboutActivity::class.java,
            "隐私与权限" to DuMatePrivacyPermissionActivity::class.java,
            "设备管理" to DeviceManagementActivity::class.java,
            "云浏览器" to DumateCloudBrowserActivity::class.java,
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SettingBannerViewHolder(
            activity.layoutInflater.inflate(R.layout.item_dumate_personal_menu, parent, false)
        )

        override fun onBindViewHolder(holder: SettingBannerViewHolder, position: Int) {
            val (title, target) = items[position]
            // The item binding is re-bound to the recycled view on every bind rather than being
            // stored in the holder.
            ItemDumatePersonalMenuBinding.bind(holder.itemView).tvMenuTitle.text = title
            holder.itemView.setOnClickListener { activity.startActivity(Intent(activity, target)) }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        /** Opens the points detail page. */
        fun openPoints(activity: Activity) {
            DuMateWebActivity.openWebPage(activity, RequestUrls.pointsConsumeUrl(), "积分")
        }

        fun refreshUserInfoOf(activity: DuMateSettingActivity) {
            // The request is not tied to the lifecycle, so the callback checks finishing and
            // destroyed before touching views. Errors are ignored, which keeps the last shown
            // profile.
            UserInfoRequest().fetchUserInfo(callback = object : UserInfoRequest.ResultCallback {
                override fun onSuccess(data: UserInfoBean) {
                    if (!activity.isFinishing && !activity.isDestroyed) activity.showUserInfo(data)
                }

                override fun onError(error: String) = Unit
            })
        }

        fun setGrowthEnabled(activity: DuMateSettingActivity, enabled: Boolean) {
            // This only stores the flag; the pager changes when updateBannersOf runs.
            activity.growthEnabled = enabled
        }

        fun setContestEnabled(activity: DuMateSettingActivity, enabled: Boolean) {
            // As with the growth flag, this takes effect on the next updateBannersOf call.
            activity.contestEnabled = enabled
        }

        fun updateBannersOf(activity: DuMateSettingActivity) {
            activity.updateBanners()
        }
    }
}
