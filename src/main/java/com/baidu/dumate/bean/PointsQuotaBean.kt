/*
 * Models a points-quota response: a status code and message wrapping a Result with point counts,
 * subscription and incremental package lists, and model throttle info. Result derives a plan
 * expiry date and a renewal resource id from the subscription list only. Both helpers match
 * packages by Package's normalized type, so differences in case and surrounding spaces in
 * packageType do not matter.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 积分配额接口响应。
 */
data class PointsQuotaBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null,
) {
    data class Result(
        @SerializedName("isSubscribed") val isSubscribed: Boolean? = null,
        @SerializedName("usedPoints") val usedPoints: String? = null,
        @SerializedName("totalPoints") val totalPoints: String? = null,
        @SerializedName("isUnlimited") val isUnlimited: Boolean = false,
        @SerializedName("subscription") val subscription: List<Package>? = null,
        @SerializedName("incremental") val incremental: List<Package>? = null,
        @SerializedName("modelThrottleInfo") val modelThrottleInfo: ModelThrottleInfo? = null,
    ) {
        /**
         * 套餐（plan_pro / plan_max）最晚到期日。
         * 若没有大于 0 的到期日，则取体验套餐（plan_experience）最晚到期日作为兜底。
         */
        fun getPlanExpireDate(): Long? {
            // A missing subscription list yields null; incremental packages are never consulted.
            val list = subscription ?: return null
            val payed = list.filter {
                it.normalizedPackageType == "plan_pro" ||
                    it.normalizedPackageType == "plan_max"
            }
            // Paid plans win. For example, pro expiring 100 and max expiring 200 give 200. If the
            // largest paid date is 0, or no paid plan has a date, the search falls through to
            // experience plans.
            payed.mapNotNull { it.expireDate }.maxOrNull()?.takeIf { it > 0L }?.let { return it }
            val experience = list.filter {
                it.normalizedPackageType == "plan_experience"
            }
            // Null when no experience plan has a positive expiry date.
            return experience.mapNotNull { it.expireDate }.maxOrNull()?.takeIf { it > 0L }
        }

        /** 续费所用 resourceId：取第一个非体验套餐且 resourceId 非空的套餐 */
        fun getRenewResourceId(): String? {
            val list = subscription ?: return null
            return list
                .firstOrNull {
                    it.normalizedPackageType != "plan_experience" &&
                        !it.resourceId.isNullOrEmpty()
                }
                ?.resourceId
        }
    }

    data class Package(
        @SerializedName("packageId") val packageId: String? = null,
        @SerializedName("resourceId") val resourceId: String? = null,
        @SerializedName("packageType") val packageType: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("usedPoints") val usedPoints: String? = null,
        @SerializedName("totalPoints") val totalPoints: String? = null,
        @SerializedName("startDate") val startDate: Long? = null,
        @SerializedName("expireDate") val expireDate: Long? = null,
        @SerializedName("status") val status: String? = null,
    ) {
        /**
         * For example, " Plan_PRO " becomes "plan_pro". A null type becomes an empty string, which
         * matches none of the plan names.
         */
        val normalizedPackageType: String
            get() = packageType?.trim()?.lowercase().orEmpty()
    }

    data class ModelThrottleInfo(
        @SerializedName("throttled") val throttled: Boolean = false,
        @SerializedName("reason") val reason: String? = null,
        @SerializedName("throttleType") val throttleType: String? = null,
        @SerializedName("throttleId") val throttleId: String? = null,
        @SerializedName("throttleRemaining") val throttleRemaining: Long? = null,
    )
}
