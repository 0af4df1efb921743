package com.baidu.dumate.module.growth

/**
 * 成长体系唤起入口的全局 UI 状态。
 *
 * activityEnabled 为 null 表示尚未加载。
 */
data class GrowthEntranceUiState(
    /** 活动是否启用。null = 未拉取过 */
    val activityEnabled: Boolean? = null,
    /** 入口是否已被关闭 */
    val entranceDismissed: Boolean = false,
) {
    /** 活动是否启用（null 视为 false） */
    val isActivityEnabled: Boolean get() = activityEnabled == true
}
