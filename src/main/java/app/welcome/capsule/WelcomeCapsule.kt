package app.welcome.capsule

import com.baidu.dumate.conversation.data.welcome.CapsuleAction

/**
 * 欢迎页胶囊快捷入口。
 *
 * [secondaries] 为展开后的二级胶囊，二级胶囊自身不再带 [secondaries]。
 */
data class WelcomeCapsule(
    val title: String,
    val iconId: Int,
    val iconPath: String,
    val action: CapsuleAction,
    val prompt: String,
    val plugins: List<WelcomeSkill>,
    val skills: List<WelcomeSkill>,
    val secondaries: List<WelcomeCapsule>,
)
