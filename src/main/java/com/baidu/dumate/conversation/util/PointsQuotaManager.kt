/*
 * Decides whether and how to show a points-quota upgrade banner, and builds the upgrade page URLs
 * it opens. loadQuota fetches the quota off the main thread, evaluates it, refines the user type
 * through a charge-activity query, and passes the result to updateBanner. updateBanner applies the
 * display rules: members are not prompted, a dismissal silences the banner for the day, and the
 * low-points banner has daily and per-session caps. These rules share day-keyed state in the
 * "dumate_points" preferences group, and the cached membership level there also chooses the
 * upgrade page.
 */
package com.baidu.dumate.conversation.util

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.modeltier.ModelTier
import com.baidu.dumate.module.points.MembershipLevel
import com.baidu.dumate.request.ChargeActivityQueryRequest
import com.baidu.dumate.request.PointsQuotaRequest
import com.baidu.dumate.request.PointsQuotaRequest.QuotaCheckResult
import com.baidu.dumate.request.PointsQuotaRequest.QuotaStatus
import com.baidu.dumate.request.PointsQuotaRequest.UserType
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.widget.DuMateUpgradeBanner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PointsQuotaManager {

    /**
     * Returns the object itself, for callers that use an instance accessor.
     */
    val instance: PointsQuotaManager get() = this

    /**
     * Sorted longest first; highlightPrices searches for each entry on its own, so "¥10起" and
     * "¥10" both get spans over the same text.
     */
    private val POINTS_EXHAUSTED_PRICES =
        listOf("已用完", "¥9.9", "¥53", "¥10").sortedByDescending { it.length }
    private val POINTS_LOW_PRICES =
        listOf("即将用完", "¥9.9", "¥53", "¥10起").sortedByDescending { it.length }
    private val HIGHLIGHT_COLOR = Color.parseColor("#FA423C")

    suspend fun fetchMembershipLevel(): MembershipLevel {
        val quota = PointsQuotaRequest().fetchQuota()
        updateMembershipLevelCache(quota)
        return getMembershipLevel()
    }

    /**
     * Only NO_POINTS or LOW results for users who are not active members are refined. A failed
     * query counts as no first purchase, so the user becomes MEMBER_INACTIVE rather than FREE.
     */
    private suspend fun checkChargeActivity(result: QuotaCheckResult): QuotaCheckResult {
        if (result.status != QuotaStatus.NO_POINTS && result.status != QuotaStatus.LOW) return result
        if (result.userType == UserType.MEMBER_ACTIVE) return result
        val isFirstPurchase = runCatching {
            ChargeActivityQueryRequest().isProFirstPurchase()
        }.getOrDefault(false)
        val refinedType = if (isFirstPurchase) UserType.FREE else UserType.MEMBER_INACTIVE
        return result.copy(userType = refinedType)
    }

    /**
     * The URL is built when the button is clicked, from the banner's current user type and scene.
     * Closing the banner records today's date, which hides NO_POINTS and LOW banners for the rest
     * of that day.
     */
    fun bindUpgradeBanner(activity: Activity, upgradeBanner: DuMateUpgradeBanner) {
        upgradeBanner.onUpgradeClick = {
            val url = buildUpgradeUrl(upgradeBanner.currentUserType, upgradeBanner.currentScene.toStatusBarKey())
            DuMateWebActivity.start(activity, url, "", false)
        }
        upgradeBanner.onCloseClick = { markTipDismissed() }
    }

    fun openUpgradePage(
        activity: Activity,
        result: QuotaCheckResult
    ) {
        // Members get no upgrade page, so nothing opens.
        if (LoginManager.isMember()) return
        val url = buildUpgradeUrl(result.userType.toStatusBarKey(), result.status.toStatusBarKey())
        DuMateWebActivity.start(activity, url, "", false)
    }

    fun buildGenericUpgradeUrl(statusBarKey: String? = null): String {
        return buildUpgradeUrl(null, statusBarKey)
    }

    suspend fun loadQuota(
        upgradeBanner: DuMateUpgradeBanner,
        isFileMode: Boolean = true,
        onQuotaLoaded: ((PointsQuotaBean) -> Unit)? = null,
        sessionId: String? = null
    ): QuotaCheckResult {
        // Hides the banner before returning, so a banner from an earlier session does not stay on
        // screen after logout.
        if (!LoginManager.isLoggedIn()) {
            upgradeBanner.hide()
            return QuotaCheckResult(QuotaStatus.ERROR, "not_logged_in")
        }
        // Any exception from the fetch, the onQuotaLoaded callback or the charge check becomes an
        // ERROR result carrying its message. The callback runs on the IO dispatcher, and
        // updateBanner runs back in the caller's context.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val request = PointsQuotaRequest()
                val quota = request.fetchQuota()
                onQuotaLoaded?.invoke(quota)
                checkChargeActivity(request.evaluateQuota(quota))
            }.getOrElse {
                QuotaCheckResult(QuotaStatus.ERROR, it.message)
            }
        }
        updateBanner(upgradeBanner, result, isFileMode, sessionId)
        return result
    }

    fun updateBanner(
        upgradeBanner: DuMateUpgradeBanner,
        result: QuotaCheckResult?,
        isFileMode: Boolean = true,
        sessionId: String? = null
    ) {
        // The checks run in order. Not file mode or no result hides the banner, a member with low
        // or no points hides it, and a dismissal today hides those two states before the status
        // switch is reached.
        if (!isFileMode || result == null) {
            upgradeBanner.hide()
            return
        }
        if (LoginManager.isMember() && (result.status == QuotaStatus.NO_POINTS || result.status == QuotaStatus.LOW)) {
            upgradeBanner.hide()
            return
        }
        if (result.status == QuotaStatus.NO_POINTS || result.status == QuotaStatus.LOW) {
            if (isTipDismissedToday()) {
                upgradeBanner.hide()
                return
            }
        }
        when (result.status) {
            QuotaStatus.OK, QuotaStatus.ERROR -> {
                upgradeBanner.hide()
            }
            QuotaStatus.NO_POINTS -> {
                val message = buildQuotaMessage(result)
                    ?: highlightPrices("积分已用完，仅 ¥9.9 开通 Pro，享更多对话等权益", POINTS_EXHAUSTED_PRICES)
                upgradeBanner.show(
                    message,
                    "points_exhausted",
                    result.userType.toStatusBarKey(),
                    result.remainingPoints.toLong(),
                    true,
                    result.actionLabel()
                )
            }
            QuotaStatus.LOW -> {
                // A banner that is already visible is refreshed without counting as a new showing.
                val alreadyVisible = upgradeBanner.visibility == android.view.View.VISIBLE
                val usedSessionId = !sessionId.isNullOrEmpty() && sessionId in getLowShownSessionIds()
                // A newly appearing banner is limited to once per session and twice per day
                if (!alreadyVisible && (usedSessionId || lowShownCountToday() >= 2)) {
                    upgradeBanner.hide()
                    return
                }
                val message = buildQuotaMessage(result)
                    ?: highlightPrices("积分即将用完，仅 ¥9.9 开通 Pro，享更多对话、更优任务效果和免排队等权益", POINTS_LOW_PRICES)
                upgradeBanner.show(
                    message,
                    "points_low",
                    result.userType.toStatusBarKey(),
                    result.remainingPoints.toLong(),
                    false,
                    result.actionLabel()
                )
                // Only a new appearance is recorded, so repeated refreshes do not use up the daily
                // limit.
                if (!alreadyVisible) {
                    recordLowShown(sessionId)
                }
            }
            else -> Unit
        }
    }

    /**
     * Picks the price text by status and refined user type. Active members are offered a points
     * pack, and the others are offered Pro at the inactive-member or first-purchase price.
     */
    private fun buildQuotaMessage(result: QuotaCheckResult): CharSequence? {
        return when (result.status) {
            QuotaStatus.NO_POINTS -> when (result.userType) {
                UserType.MEMBER_ACTIVE -> highlightPrices("积分已用完，¥10 起补充积分包，让任务顺畅继续", POINTS_EXHAUSTED_PRICES)
                UserType.MEMBER_INACTIVE -> highlightPrices("积分已用完，低至 ¥53 开通 Pro，享更多对话等权益", POINTS_EXHAUSTED_PRICES)
                UserType.FREE -> highlightPrices("积分已用完，仅 ¥9.9 开通 Pro，享更多对话等权益", POINTS_EXHAUSTED_PRICES)
            }
            QuotaStatus.LOW -> when (result.userType) {
                UserType.MEMBER_ACTIVE -> highlightPrices("积分即将用完，¥10起 补充积分包，让任务顺畅继续", POINTS_LOW_PRICES)
                UserType.MEMBER_INACTIVE -> highlightPrices("积分即将用完，低至 ¥53 开通 Pro，享更多对话、更优任务效果和免排队等权益", POINTS_LOW_PRICES)
                UserType.FREE -> highlightPrices("积分即将用完，仅 ¥9.9 开通 Pro，享更多对话、更优任务效果和免排队等权益", POINTS_LOW_PRICES)
            }
            else -> null
        }
    }

    /**
     * Active members get the buy-more label and everyone else the open-membership label. Statuses
     * other than NO_POINTS and LOW get no label.
     */
    private fun QuotaCheckResult.actionLabel(): CharSequence? {
        return when (status) {
            QuotaStatus.NO_POINTS, QuotaStatus.LOW -> when (userType) {
                UserType.MEMBER_ACTIVE -> "加购"
                UserType.MEMBER_INACTIVE, UserType.FREE -> "开通"
            }
            else -> null
        }
    }

    /**
     * Takes the first subscription package type, then falls back to the first incremental one. A
     * missing or unknown type caches FREE, and the level is stored by its enum name.
     */
    fun updateMembershipLevelCache(quota: PointsQuotaBean) {
        val packageType = quota.result?.subscription?.firstOrNull()?.packageType
            ?: quota.result?.incremental?.firstOrNull()?.packageType
        val level = when (packageType) {
            "plan_experience" -> MembershipLevel.EXPERIENCE
            "plan_pro" -> MembershipLevel.PRO
            "plan_max" -> MembershipLevel.MAX
            else -> MembershipLevel.FREE
        }
        SharedPrefsStore.getInstance().put(
            "dumate_points",
            "membership_level",
            level.name
        )
    }

    fun clearMembershipLevel() {
        SharedPrefsStore.getInstance().remove(
            "dumate_points",
            "membership_level"
        )
    }

    fun getMembershipLevel(): MembershipLevel {
        val raw = SharedPrefsStore.getInstance().getString("dumate_points", "membership_level")
        // A missing or unparseable stored value reads as FREE.
        return raw?.let { runCatching { MembershipLevel.valueOf(it) }.getOrNull() }
            ?: MembershipLevel.FREE
    }

    fun isPaidMember(): Boolean {
        return getMembershipLevel() != MembershipLevel.FREE
    }

    /**
     * Whole calendar days from today to the given timestamp in seconds, or null if none is given.
     */
    fun daysUntil(timestampSeconds: Long?): Int? {
        // Zero and negative timestamps also give null.
        if (timestampSeconds != null && timestampSeconds > 0L) {
            val today = startOfDayMillis(System.currentTimeMillis())
            // Both ends are floored to local midnight before subtracting, and rounding absorbs 23-
            // or 25-hour days around daylight-saving changes. Example: 23:00 tomorrow floors to
            // tomorrow's midnight, which is 86400000 ms after today's midnight and gives 1.
            return Math.round((startOfDayMillis(timestampSeconds * 1000L) - today).toDouble() / 86400000L).toInt()
        }
        return null
    }

    /**
     * STANDARD has no upper entrance key.
     */
    fun upperEntranceForTier(tier: ModelTier): String? = when (tier) {
        ModelTier.ULTRA -> "mode_choose_ultra"
        ModelTier.TURBO -> "mode_choose_turbo"
        ModelTier.STANDARD -> null
    }

    fun quotaToJson(result: QuotaCheckResult): JSONObject {
        // LOW still lets a message be sent without flagging the banner. THROTTLED and NO_POINTS
        // flag an upgrade, and ERROR does neither.
        val canSend = result.status == QuotaStatus.OK || result.status == QuotaStatus.LOW
        val needUpgrade = result.status == QuotaStatus.THROTTLED || result.status == QuotaStatus.NO_POINTS
        return JSONObject()
            .put("status", result.status.name.lowercase())
            .put("canSend", canSend)
            .put("showUpgradeBanner", needUpgrade)
            .put("reason", result.reason ?: "")
    }

    /**
     * Uses the default time zone, so "day" means the device's local calendar day.
     */
    private fun startOfDayMillis(timestamp: Long): Long {
        return Calendar.getInstance().apply {
            timeInMillis = timestamp
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    fun isTipDismissedToday(): Boolean {
        val today = todayDateString()
        val dismissedDate = SharedPrefsStore.getInstance().getString("dumate_points", "points_tip_dismissed_date")
        // Stores a date string rather than a flag, so the dismissal lapses when the date changes
        // without any cleanup.
        return dismissedDate == today
    }

    private fun markTipDismissed() {
        SharedPrefsStore.getInstance().put(
            "dumate_points",
            "points_tip_dismissed_date",
            todayDateString()
        )
    }

    private fun lowShownCountToday(): Int {
        val prefs = SharedPrefsStore.getInstance()
        val today = todayDateString()
        // A count stored under an earlier date reads as 0.
        return if (prefs.getString("dumate_points", "points_low_shown_date") == today) {
            prefs.decodeInt("dumate_points", "points_low_shown_count", 0)
        } else 0
    }

    private fun getLowShownSessionIds(): Set<String> {
        val prefs = SharedPrefsStore.getInstance()
        // Session ids are tied to the same stored date as the count, so they also reset each day.
        return if (prefs.getString("dumate_points", "points_low_shown_date") == todayDateString()) {
            prefs.decodeStringSet("dumate_points", "points_low_shown_session_ids", emptySet())
        } else emptySet()
    }

    private fun recordLowShown(sessionId: String?) {
        val prefs = SharedPrefsStore.getInstance()
        val ids = getLowShownSessionIds().toMutableSet()
        // A null or empty session id still adds to the daily count, but it does not block later
        // showings in that session.
        if (!sessionId.isNullOrEmpty()) {
            ids.add(sessionId)
        }
        // Read before the date is rewritten, so a previous day's count is not carried over
        val count = lowShownCountToday() + 1
        prefs.put("dumate_points", "points_low_shown_date", todayDateString())
        prefs.put("dumate_points", "points_low_shown_count", count)
        prefs.put("dumate_points", "points_low_shown_session_ids", ids)
    }

    private fun todayDateString(): String {
        // Locale.US keeps the digits ASCII, so stored and current dates compare equal as strings.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(Date())
    }

    private fun highlightPrices(text: String, prices: List<String>): CharSequence {
        val spannable = SpannableString(text)
        var hasSpan = false
        for (price in prices) {
            // Marks every occurrence, resuming the search after the end of each match.
            var index = text.indexOf(price)
            while (index >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(HIGHLIGHT_COLOR),
                    index,
                    index + price.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                hasSpan = true
                index = text.indexOf(price, index + price.length)
            }
        }
        // If no price is found, the plain string is returned rather than a span-free
        // SpannableString.
        return if (hasSpan) spannable else text
    }

    private fun buildUpgradeUrl(userType: String?, statusBarKey: String?): String {
        // Active members go to the points-pack page. Otherwise PRO or MAX members go to the
        // higher-tier page, and all other levels go to the Pro page.
        val url = if (userType == UserType.MEMBER_ACTIVE.toStatusBarKey()) {
            RequestUrls.pointPackageUpgradeUrl()
        } else {
            when(getMembershipLevel()) {
                MembershipLevel.PRO, MembershipLevel.MAX -> RequestUrls.maxUpgradeUrl()
                else -> RequestUrls.proUpgradeUrl()
            }
        }
        return appendUpperEntrance(url, statusBarKey)
    }

    fun appendUpperEntrance(url: String, statusBarKey: String?): String {
        if (statusBarKey.isNullOrEmpty()) return url
        // Example: a URL without '?' gets "?upper_entrance=points_low_status_bar", and one with a
        // query string gets '&' instead.
        val sep = if (url.contains('?')) '&' else '?'
        return "$url${sep}upper_entrance=${Uri.encode(statusBarKey)}"
    }

    /**
     * Maps the banner's scene names to entrance keys, and any other scene gives no key.
     */
    private fun String?.toStatusBarKey(): String? = when (this) {
        "points_exhausted" -> "points_exhausted_status_bar"
        "points_low" -> "points_low_status_bar"
        else -> null
    }

    private fun QuotaStatus.toStatusBarKey(): String? = when (this) {
        QuotaStatus.NO_POINTS -> "points_exhausted_status_bar"
        QuotaStatus.LOW -> "points_low_status_bar"
        else -> null
    }

    /**
     * Public because these strings are shared. updateBanner passes them to the banner, and
     * buildUpgradeUrl compares against the MEMBER_ACTIVE value.
     */
    fun UserType.toStatusBarKey(): String = when (this) {
        UserType.MEMBER_ACTIVE -> "member_active"
        UserType.MEMBER_INACTIVE -> "member_inactive"
        UserType.FREE -> "free"
    }
}
