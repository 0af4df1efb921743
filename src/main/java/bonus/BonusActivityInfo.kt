package bonus

/**
 * 会员赠送活动信息。
 */
data class BonusActivityInfo(
    /** 是否有可用活动 */
    val enabled: Boolean,
    /** 活动起始时间 */
    val startAt: Long,
    /** 活动结束时间 */
    val endAt: Long,
    /** 是否新用户 */
    val isNewUser: Boolean,
    /** 当前是否为 Pro 或 Max 会员 */
    val isProOrMax: Boolean,
    /** 用户是否已参加活动 */
    val userJoined: Boolean,
) {
    /**
     * 横幅 / 入口统一用的推广语：
     * - 新用户：`新用户限时免费领会员!`
     * - 非 Pro / Max 的老用户：`老用户专享免费领会员!`
     * - 其余：`会员免费领取积分增量包!`
     */
    val promptText: String
        get() = when {
            // Checked first, so a new user gets this text even when already Pro or Max.
            isNewUser -> "新用户限时免费领会员!"
            // Reached only by existing users.
            !isProOrMax -> "老用户专享免费领会员!"
            else -> "会员免费领取积分增量包!"
        }

    /**
     * 是否在 [timeMillis] 时刻处于可领取窗口。
     * 命中规则：未参加 + 启用 + 当前时间处于 [startAt, endAt]。
     */
    fun isActiveAt(timeMillis: Long): Boolean =
        enabled && !userJoined && timeMillis in startAt..endAt
}
