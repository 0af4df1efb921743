/*
 * Parses webfetch calls into a typed part holding url, format, the metadata truncated flag and the
 * description, and labels the card with the URL cut to 80 characters; the default render gives no
 * custom card.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

/**
 * WebFetch 工具渲染器——入参 `url` / `format`，metadata 中读取 `truncated`。
 *
 * 不提供自定义工具卡（[render] 取接口默认实现，返回 `null`）。
 */
class WebFetchTool : ToolRenderer {
    override val toolName: String = "webfetch"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        val url = common.input.optString("url")
        val format = common.input.optString("format")
        // Defaults to false when metadata has no truncated key.
        val isTruncated = common.metadata.optBoolean("truncated", false)
        val description = common.input.optString("description")
        return Part.ToolPart.WebFetchTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            url = url,
            format = format,
            truncated = isTruncated,
            output = "",
            inputDescription = description
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution =
        SummaryContribution(category = "webfetch")

    override fun getLabel(part: Part.ToolPart): String {
        // The cast relies on the part having been built by parse above.
        val p = part as Part.ToolPart.WebFetchTool
        return "获取 ${truncate(p.url, 80)}"
    }

    private fun truncate(text: String, max: Int): String =
        if (text.length <= max) text else text.substring(0, max) + "…"
}
