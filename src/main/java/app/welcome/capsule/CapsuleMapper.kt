/*
 * Converts raw home-capsule beans into welcome capsules and drops any that cannot be shown. The
 * public list extension skips null beans and passes the rest to toWelcomeCapsule. That function
 * trims the strings, parses the action, converts the plugin and skill refs, and builds the
 * children through toSecondaryCapsule before it checks the fields that the action requires.
 * Children are kept only as fill_prompt capsules, and they carry no icon and no children of their
 * own.
 */
package app.welcome.capsule

import com.baidu.dumate.bean.HomeCapsulesBean
import com.baidu.dumate.conversation.data.welcome.CapsuleAction

/**
 * 把 [HomeCapsulesBean.Capsule] 转换为 [WelcomeCapsule]，丢弃标题为空或缺少必需内容的胶囊。
 */
fun List<HomeCapsulesBean.Capsule?>.toWelcomeCapsules(): List<WelcomeCapsule> =
    mapNotNull { it?.toWelcomeCapsule() }

private fun HomeCapsulesBean.Capsule.toWelcomeCapsule(): WelcomeCapsule? {
    val name = firstLevelCapsule?.trim().orEmpty()
    if (name.isEmpty()) return null

    val resolvedAction = parseAction(action)
    val resolvedPrompt = prompt?.trim().orEmpty()
    val resolvedPlugins = plugins.toSkillList()
    val resolvedSkills = skills.toSkillList()
    // Invalid children are filtered out before the EXPAND check. So an expand capsule whose
    // children all fail is treated as empty and is dropped.
    val resolvedSecondaries = secondLevelCapsules.orEmpty()
        .mapNotNull { it?.toSecondaryCapsule() }

    // fill_prompt 需要非空 prompt；expand 至少要有一个二级胶囊。
    when (resolvedAction) {
        CapsuleAction.FILL_PROMPT ->
            if (resolvedPrompt.isEmpty()) return null
        CapsuleAction.EXPAND ->
            if (resolvedSecondaries.isEmpty()) return null
        else -> Unit
    }

    return WelcomeCapsule(
        title = name,
        iconId = iconId,
        iconPath = iconPath?.trim().orEmpty(),
        action = resolvedAction,
        prompt = resolvedPrompt,
        plugins = resolvedPlugins,
        skills = resolvedSkills,
        secondaries = resolvedSecondaries,
    )
}

private fun HomeCapsulesBean.SecondLevelCapsule.toSecondaryCapsule(): WelcomeCapsule? {
    val name = secondLevelCapsule?.trim().orEmpty()
    if (name.isEmpty()) return null
    val resolvedAction = parseAction(action)
    // Only fill_prompt children survive. For example, a child whose action is "expand" or
    // "photo_solve" is discarded, so nesting never goes deeper than one level.
    if (resolvedAction != CapsuleAction.FILL_PROMPT) return null
    val resolvedPrompt = prompt?.trim().orEmpty()
    if (resolvedPrompt.isEmpty()) return null
    return WelcomeCapsule(
        title = name,
        iconId = 0, // 二级胶囊不带图标
        iconPath = "",
        action = resolvedAction,
        prompt = resolvedPrompt,
        plugins = plugins.toSkillList(),
        skills = skills.toSkillList(),
        secondaries = emptyList(),
    )
}

/**
 * Matching is exact after trimming: " expand " becomes EXPAND, but "Expand" or null becomes
 * UNKNOWN. The top-level check lets UNKNOWN through.
 */
private fun parseAction(raw: String?): CapsuleAction = when (raw?.trim()) {
    "fill_prompt" -> CapsuleAction.FILL_PROMPT
    "photo_solve" -> CapsuleAction.PHOTO_SOLVE
    "expand" -> CapsuleAction.EXPAND
    else -> CapsuleAction.UNKNOWN
}

/**
 * A ref with a blank name is dropped, while a blank displayName is kept as an empty string.
 */
private fun List<HomeCapsulesBean.NamedRef>?.toSkillList(): List<WelcomeSkill> =
    orEmpty().mapNotNull { ref ->
        val name = ref?.name?.trim().orEmpty()
        if (name.isEmpty()) return@mapNotNull null
        WelcomeSkill(displayName = ref?.displayName?.trim().orEmpty(), name = name)
    }
