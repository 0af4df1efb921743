package app.welcome.capsule

/**
 * 胶囊关联的插件或技能引用。
 */
data class WelcomeSkill(
    val displayName: String,
    val name: String,
)
