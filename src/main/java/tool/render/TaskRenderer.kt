/*
 * Turns a task tool call into a TaskTool part by resolving the description, prompt and subagent
 * type through fallback keys in the input and metadata. The output is left empty. The summary
 * label and the display label both prefer the subagent type and fall back differently when it is
 * empty.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

class TaskRenderer : ToolRenderer {

    override val toolName: String = "task"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        // The lookup order is input "description", then input "desc", then metadata "description".
        // The result is "" when none is set.
        val description = common.input.optString("description").ifEmpty {
            common.input.optString("desc")
        }.ifEmpty {
            common.metadata.optString("description")
        }
        val prompt = common.input.optString("prompt")
        // The snake-case key wins over the camel-case one.
        val subagentType = common.input.optString("subagent_type").ifEmpty {
            common.input.optString("subagentType")
        }
        return Part.ToolPart.TaskTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            description = description,
            prompt = prompt,
            subagentType = subagentType,
            output = ""
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution {
        val task = part as Part.ToolPart.TaskTool
        // For example, subagentType "explore" gives "explore". An empty subagentType with
        // description "fix" gives "fix". When both are empty, the fixed default label is used.
        val label = task.subagentType.ifEmpty { task.description }.ifEmpty { "子任务" }
        return SummaryContribution(category = "task", label = label)
    }

    override fun getLabel(part: Part.ToolPart): String {
        val task = part as Part.ToolPart.TaskTool
        // An empty subagentType is replaced by a fixed one-character prefix before the suffix is
        // appended.
        return task.subagentType.ifEmpty { "子" } + " 任务"
    }
}
