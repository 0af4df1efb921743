/*
 * Copies each field of an activity-info request result one to one into a BonusActivityInfo,
 * reachable by extension or by object.
 */
package bonus

import com.baidu.dumate.request.ActivityInfoRequest

/**
 * 把 [ActivityInfoRequest.Result] 转换为 [BonusActivityInfo]。
 */
fun ActivityInfoRequest.Result.toBonusActivityInfo(): BonusActivityInfo = BonusActivityInfo(
    enabled = enabled,
    startAt = startAt,
    endAt = endAt,
    isNewUser = isNewUser,
    isProOrMax = isProOrMax,
    userJoined = userJoined,
)

object BonusActivityInfoMapper {
    // Delegates to the extension, so both paths map identically.
    fun fromResult(result: ActivityInfoRequest.Result): BonusActivityInfo = result.toBonusActivityInfo()
}
