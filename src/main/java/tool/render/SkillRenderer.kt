/*
 * Turns a skill tool call into a SkillTool part, with the name taken from input "name" or "skill"
 * and the directory and truncation flag taken from metadata. The summary and the label both use
 * that name. The summary substitutes "skill" when the name is empty, but the label does not.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

class SkillRenderer : ToolRenderer {

    override val toolName: String = "skill"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        // The "name" key wins. "skill" is read only when "name" is absent or empty.
        val name = common.input.optString("name").ifEmpty {
            common.input.optString("skill")
        }
        val dir = common.metadata.optString("dir")
        return Part.ToolPart.SkillTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            name = name,
            dir = dir,
            output = "",
            truncated = common.metadata.optBoolean("truncated", false),
            inputDescription = common.input.optString("description")
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution {
        val skill = part as Part.ToolPart.SkillTool
        // With an empty name the summary still gets a usable label, for example "skill". getLabel
        // below would leave just the prefix and a space.
        val label = skill.name.ifEmpty { "skill" }
        return SummaryContribution(category = "skill", label = label)
    }

    override fun getLabel(part: Part.ToolPart): String {
        val skill = part as Part.ToolPart.SkillTool
        return "加载技能 ${skill.name}"
    }
}
