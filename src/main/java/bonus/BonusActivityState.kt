package bonus

/**
 * 赠送活动页状态：是否正在拉取 / 是否已拉取过 / 当前活动信息。
 */
data class BonusActivityState(
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val info: BonusActivityInfo? = null,
)
