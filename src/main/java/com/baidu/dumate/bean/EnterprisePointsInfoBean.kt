/*
 * Maps the enterprise account points response with Gson into nested result types for agent
 * assignment, tenant quota, user credits and consumption, then converts it into a PointsQuotaBean.
 * The conversion reads only the agent status, the tenant quota and the user credits. Every field
 * declares a default value.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 企业账号点数信息
 */
data class EnterprisePointsInfoBean(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("message") val message: String? = null,
    @SerializedName("result") val result: Result? = null
) {
    
    /**
     * isSubscribed is true only for an exact "active" assignmentStatus.
     */
    fun toPointsQuotaBean(): PointsQuotaBean {
        val uc = result?.userCredits
        // Unlimited is marked only by a totalCredits of exactly -1.0. A null userCredits gives
        // false, because null == -1.0 is false.
        val isUnlimited = uc?.totalCredits == -1.0
        val used = uc?.usedCredits ?: 0.0
        // A null tenantQuota makes the check null rather than false, so remaining still comes from
        // userCredits. Only an explicit false, or absent userCredits, forces 0.0.
        val remaining = if (result?.tenantQuota?.hasCredits == false || uc == null) {
            0.0
        } else {
            uc.remainingCredits
        }
        // The total is rebuilt as used plus remaining rather than read from totalCredits. For
        // example, 30.0 used and 70.0 remaining gives a totalPoints of "100.0". With no tenant
        // credits, the total equals the used amount.
        val total = used + remaining

        // Code and message pass through unchanged. The doubles become strings through
        // Double.toString, so 30 used becomes "30.0".
        return PointsQuotaBean(
            code = this.code,
            message = this.message,
            result = PointsQuotaBean.Result(
                isSubscribed = result?.agent?.assignmentStatus == "active",
                usedPoints = used.toString(),
                totalPoints = total.toString(),
                isUnlimited = isUnlimited
            )
        )
    }
    
    data class Result(
        @SerializedName("userId") val userId: String? = null,
        @SerializedName("agent") val agent: Agent? = null,
        @SerializedName("tenantQuota") val tenantQuota: TenantQuota? = null,
        @SerializedName("userCredits") val userCredits: UserCredits? = null,
        @SerializedName("consume") val consume: Consume? = null
    )
    
    data class Agent(
        @SerializedName("assignmentStatus") val assignmentStatus: String? = null,
        @SerializedName("agentSource") val agentSource: String? = null,
        @SerializedName("expiredAt") val expiredAt: Long = 0L,
        @SerializedName("assignedAt") val assignedAt: Long = 0L
    )
    
    /**
     * Because the default is true, an omitted hasCredits key does not zero the remaining points.
     */
    data class TenantQuota(
        @SerializedName("hasCredits") val hasCredits: Boolean = true
    )
    
    data class UserCredits(
        @SerializedName("totalCredits") val totalCredits: Double = 0.0,
        @SerializedName("usedCredits") val usedCredits: Double = 0.0,
        @SerializedName("remainingCredits") val remainingCredits: Double = 0.0,
        @SerializedName("updatedAt") val updatedAt: Long = 0L
    )
    
    data class Consume(
        @SerializedName("todayCredits") val todayCredits: Double = 0.0,
        @SerializedName("todayCallCount") val todayCallCount: Int = 0,
        @SerializedName("monthCredits") val monthCredits: Double = 0.0,
        @SerializedName("monthCallCount") val monthCallCount: Int = 0
    )
}
