/*
 * Fetches the current user's points quota from the API and classifies it into a QuotaCheckResult.
 * fetchQuota suspends on fetch, which picks the enterprise or personal endpoint by login type.
 * Enterprise responses are converted to PointsQuotaBean, so both paths yield the same bean, and a
 * nonzero response code becomes an IOException. Callers then pass the bean to evaluateQuota, which
 * derives remaining points, user type and membership expiry. Every request carries this instance's
 * tag, so cancelRequests and coroutine cancellation affect only requests this instance sent.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.EnterprisePointsInfoBean
import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import java.net.URLEncoder
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 通过接口拉取积分额度并判断额度状态
 */
class PointsQuotaRequest {

    enum class QuotaStatus {
        OK,
        LOW,
        THROTTLED,
        NO_POINTS,
        ERROR
    }

    /**
     * 用户类型：免费 / 会员已激活 / 会员未激活
     */
    enum class UserType {
        FREE,
        MEMBER_ACTIVE,
        MEMBER_INACTIVE
    }

    /**
     * ERROR results are built with only status and reason, so the other fields keep these
     * defaults.
     */
    data class QuotaCheckResult(
        val status: QuotaStatus,
        val reason: String? = null,
        val remainingPoints: Double = 0.0,
        val isSubscribed: Boolean = false,
        val userType: UserType = UserType.FREE,
        val isExpiringSoon: Boolean = false,
        val expireDays: Int = 0,
        val memberPlan: String = ""
    )

    /**
     * The counter is shared by all instances, so each instance gets a distinct tag, e.g. the third
     * instance created gets "PointsQuota-3". Requests are sent and cancelled under this tag.
     */
    private val tag = "PointsQuota-${requestCounter.incrementAndGet()}"

    private fun newResult(
        remainingPoints: Double,
        isSubscribed: Boolean,
        userType: UserType,
        isExpiringSoon: Boolean,
        expireDays: Int,
        memberPlan: String,
        status: QuotaStatus,
        reason: String? = null
    ) = QuotaCheckResult(
        status = status,
        reason = reason,
        remainingPoints = remainingPoints,
        isSubscribed = isSubscribed,
        userType = userType,
        isExpiringSoon = isExpiringSoon,
        expireDays = expireDays,
        memberPlan = memberPlan
    )

    /**
     * Enterprise users get their URL-encoded session user ID in the path. Other users send the
     * device's default time zone ID, e.g. "Asia/Shanghai" sent as "Asia%2FShanghai".
     */
    private fun getRequestPath(): String {
        return if (LoginManager.isEnterpriseUser()) {
            "/users/${URLEncoder.encode(EnterpriseSession.getUserId(), "UTF-8")}/info"
        } else {
            "/points/quota_overview?timezone=${URLEncoder.encode(TimeZone.getDefault().id, "UTF-8")}&clientType=mobile&ignoreLoginBonus=true"
        }
    }

    fun cancelRequests() {
        DuMateApiClient.cancelByTag(tag)
    }


    /**
     * 会员有效期 <= 3 天视为即将到期
     */
    private fun getExpiryInfo(result: PointsQuotaBean.Result): Triple<Boolean, Int, String> {
        // A package counts as an active membership when its status is "active" or missing and it
        // is a pro or max plan. The first match in list order is used, and no match gives (false,
        // 0, "").
        val activeSub = result.subscription?.firstOrNull { pkg ->
            (pkg.status == "active" || pkg.status == null) &&
                    (pkg.packageType == "plan_pro" || pkg.packageType == "plan_max")
        } ?: return Triple(false, 0, "")

        val expireDate = activeSub.expireDate ?: return Triple(false, 0, "")
        val plan = if (activeSub.packageType == "plan_max") "max" else "pro"
        // expireDate is treated as seconds and days are rounded up. An expiry 2.5 days away gives
        // 3 days and counts as expiring soon. An expiry already past gives zero or fewer days,
        // which also counts.
        val remainingDays = Math.ceil((expireDate * 1000 - System.currentTimeMillis()).toDouble() / 86400000).toInt()
        val isExpiringSoon = remainingDays <= 3
        return Triple(isExpiringSoon, remainingDays, plan)
    }

    /**
     * 根据接口返回的积分数据和限流信息判断用户当前额度状态
     */
    fun evaluateQuota(bean: PointsQuotaBean): QuotaCheckResult {
        // A missing result, or point strings that are missing or unparsable, return ERROR with no
        // point or membership data.
        val res = bean.result ?: return QuotaCheckResult(QuotaStatus.ERROR, reason = bean.message)
        val totalPoints = res.totalPoints?.toDoubleOrNull() ?: return QuotaCheckResult(QuotaStatus.ERROR, reason = "invalid totalPoints")
        val usedPoints = res.usedPoints?.toDoubleOrNull() ?: return QuotaCheckResult(QuotaStatus.ERROR, reason = "invalid usedPoints")
        val remaining = totalPoints - usedPoints
        val isSubscribed = res.isSubscribed == true
        val userType = resolveUserType(res)
        val (isExpiringSoon, expireDays, memberPlan) = getExpiryInfo(res)

        // This is checked before throttling, so an exhausted balance is reported even while
        // throttled. Example: total "100" and used "99.5" leave 0.5, giving NO_POINTS.
        if (remaining < 1) {
            return newResult(remaining, isSubscribed, userType, isExpiringSoon, expireDays, memberPlan,
                QuotaStatus.NO_POINTS, "personal_points_exhausted")
        }

        val thresholdThrottled = res.modelThrottleInfo
        if (thresholdThrottled != null && thresholdThrottled.throttled) {
            return newResult(remaining, isSubscribed, userType, isExpiringSoon, expireDays, memberPlan,
                QuotaStatus.THROTTLED, thresholdThrottled.reason)
        }

        // The threshold depends on subscription. Total 500 and used 350 leave 150, which is LOW
        // under both the free limit of 200 and the subscriber limit of 1000. 1500 remaining is OK
        // for both. The lower bound is already met after the check above.
        if (remaining in 1.0..if (isSubscribed) 1000.0 else 200.0) {
            return newResult(remaining, isSubscribed, userType, isExpiringSoon, expireDays, memberPlan,
                QuotaStatus.LOW, "points_low")
        }

        return newResult(remaining, isSubscribed, userType, isExpiringSoon, expireDays, memberPlan, QuotaStatus.OK)
    }

    /**
     * 根据订阅信息解析用户类型：FREE / MEMBER_ACTIVE / MEMBER_INACTIVE
     */
    private fun resolveUserType(result: PointsQuotaBean.Result): UserType {
        val subs = result.subscription ?: return UserType.FREE
        if (subs.isEmpty()) return UserType.FREE
        // This uses the same active-package rule as getExpiryInfo. A non-empty list with no active
        // pro or max package yields MEMBER_INACTIVE.
        val hasActive = subs.any { pkg ->
            (pkg.status == "active" || pkg.status == null) &&
                    (pkg.packageType == "plan_pro" || pkg.packageType == "plan_max")
        }
        return if (hasActive) UserType.MEMBER_ACTIVE else UserType.MEMBER_INACTIVE
    }

    /**
     * The cancellation handler is registered before the request is sent, so cancelling the
     * coroutine cancels the in-flight request by tag. The call returns the raw bean, or throws
     * IOException for transport failures and nonzero codes. It does not evaluate the quota.
     */
    suspend fun fetchQuota(): PointsQuotaBean = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancelRequests() }
        fetch(PointsQuotaCallback(cont))
    }

    private class PointsQuotaCallback(private val continuation: CancellableContinuation<PointsQuotaBean>) :
        DuMateApiClient.ResponseCallback<PointsQuotaBean> {
        override fun onFailure(error: String) {
            continuation.resumeWithException(IOException(error))
        }

        override fun onSuccess(data: PointsQuotaBean) {
            // A delivered response with a nonzero code becomes a failure, so callers only receive
            // code-0 beans.
            if (data.code != 0) {
                continuation.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                return
            }
            continuation.resume(data)
        }
    }

    /**
     * Adapts the enterprise response to PointsQuotaBean before passing it on, applying the same
     * nonzero-code check.
     */
    private class EnterprisePointsCallback(
        private val callback: DuMateApiClient.ResponseCallback<PointsQuotaBean>
    ) : DuMateApiClient.ResponseCallback<EnterprisePointsInfoBean> {
        override fun onFailure(error: String) {
            callback.onFailure(error)
        }

        override fun onSuccess(data: EnterprisePointsInfoBean) {
            if (data.code != 0) {
                callback.onFailure("code=${data.code} msg=${data.message}")
                return
            }
            callback.onSuccess(data.toPointsQuotaBean())
        }
    }

    /**
     * Enterprise users are routed through the adapter because their response type differs. Both
     * paths take their path from getRequestPath.
     */
    private fun fetch(callback: DuMateApiClient.ResponseCallback<PointsQuotaBean>) {
        if (LoginManager.isEnterpriseUser()) {
            fetchEnterprise(callback)
            return
        }
        DuMateApiClient.get(getRequestPath(), tag, PointsQuotaBean::class.java, callback)
    }

    private fun fetchEnterprise(callback: DuMateApiClient.ResponseCallback<PointsQuotaBean>) {
        DuMateApiClient.get(
            getRequestPath(),
            tag,
            EnterprisePointsInfoBean::class.java,
            EnterprisePointsCallback(callback)
        )
    }

    companion object {
        /**
         * Atomic, so instances created on different threads still get distinct tags.
         */
        private val requestCounter = AtomicLong(0L)
    }
}
