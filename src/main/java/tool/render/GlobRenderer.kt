/*
 * Turns a glob tool call into a GlobTool part: pattern and path come from the input, and the match
 * count and truncation flag come from the metadata. The output is left empty here. Each glob part
 * adds one to the "search" summary category, which grep shares. Its label is a fixed prefix
 * followed by the pattern.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

class GlobRenderer : ToolRenderer {

    override val toolName: String = "glob"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        val pattern = common.input.optString("pattern")
        val path = common.input.optString("path")
        // The count is 0 when metadata lacks the key.
        val count = common.metadata.optInt("count", 0)
        val truncated = common.metadata.optBoolean("truncated", false)
        return Part.ToolPart.GlobTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            pattern = pattern,
            path = path,
            count = count,
            output = "",
            truncated = truncated,
            inputDescription = common.input.optString("description")
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution =
        SummaryContribution(category = "search")

    override fun getLabel(part: Part.ToolPart): String {
        // Casting any other part type throws ClassCastException.
        val glob = part as Part.ToolPart.GlobTool
        return "搜索 ${glob.pattern}"
    }
}
