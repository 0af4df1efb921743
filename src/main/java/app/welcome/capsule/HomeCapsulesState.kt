package app.welcome.capsule

/**
 * 首页胶囊块的状态。
 *
 * - [capsules]：当前可展示的胶囊清单。
 * - [loading]：是否正在加载。
 */
data class HomeCapsulesState(
    val capsules: List<WelcomeCapsule> = emptyList(),
    val loading: Boolean = false,
)
