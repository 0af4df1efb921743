/*
 * Turns a grep tool call into a GrepTool part: pattern, path and include filter come from the
 * input, and the match count and truncation flag come from the metadata. The output is left empty.
 * Each grep part counts once under the same "search" category as glob, and its label is a fixed
 * prefix plus the pattern.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

class GrepRenderer : ToolRenderer {

    override val toolName: String = "grep"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        val pattern = common.input.optString("pattern")
        val path = common.input.optString("path")
        // This is "" when the input has no include filter.
        val include = common.input.optString("include")
        // The match count is 0 when metadata lacks the key.
        val matches = common.metadata.optInt("matches", 0)
        val truncated = common.metadata.optBoolean("truncated", false)
        return Part.ToolPart.GrepTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            pattern = pattern,
            path = path,
            include = include,
            matches = matches,
            output = "",
            truncated = truncated,
            inputDescription = common.input.optString("description")
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution =
        SummaryContribution(category = "search")

    override fun getLabel(part: Part.ToolPart): String {
        // Casting any other part type throws ClassCastException.
        val grep = part as Part.ToolPart.GrepTool
        return "搜索 ${grep.pattern}"
    }
}
