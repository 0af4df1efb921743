package app.welcome.capsule

/**
 * 欢迎页配置状态。
 */
data class WelcomePageConfigState(

    val activity: WelcomeStateStub? = null,

    val loading: Boolean = false,

    val evaluatedAtMillis: Long = 0L
)
