/*
 * Turns edit tool calls into EditTool parts. It accepts both snake_case and camelCase input keys,
 * and clips the old and new text to 800 characters plus an ellipsis. Rendering uses the interface
 * default, the permission category is write, and the label is built from the file name.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

/**
 * `edit` 工具渲染器。
 *
 * 标题：`"编辑 " + 文件名`（filePath 中最后一个 `/` 之后的部分，为空时用 filePath）。
 * 渲染使用 [ToolRenderer.render] 的默认实现。
 */
class EditToolRenderer : ToolRenderer {

    override val toolName: String = "edit"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        // The snake_case key wins; the camelCase key is read only when the first one is missing or
        // empty.
        val filePath = common.input.optString("file_path")
            .ifEmpty { common.input.optString("filePath") }
        // Clipping runs after the key fallback, so a 1000-character old string becomes its first
        // 800 characters plus "…", 801 in all.
        val oldString = common.input.optString("old_string")
            .ifEmpty { common.input.optString("oldString") }
            .truncate(800)
        val newString = common.input.optString("new_string")
            .ifEmpty { common.input.optString("newString") }
            .truncate(800)
        // This flag comes only from metadata; the local 800-character clipping does not set it.
        val truncated = common.metadata.optBoolean("truncated", false)
        // Unlike the bash renderer, the description has no fallback keys.
        val description = common.input.optString("description")

        return Part.ToolPart.EditTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            filePath = filePath,
            oldString = oldString,
            newString = newString,
            truncated = truncated,
            inputDescription = description
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution {
        return SummaryContribution(category = "write")
    }

    override fun getLabel(part: Part.ToolPart): String {
        // The label expects an EditTool; any other subtype makes this cast throw.
        val edit = part as Part.ToolPart.EditTool
        // "/src/Main.kt" gives "Main.kt"; a path ending in '/' leaves an empty name, so the whole
        // path is shown instead.
        val name = edit.filePath.substringAfterLast('/').ifEmpty { edit.filePath }
        return "编辑 $name"
    }

    // 超过 maxLength 时截断并追加省略号
    private fun String.truncate(maxLength: Int): String {
        // A string of exactly maxLength characters is returned unchanged; only longer strings get
        // the ellipsis.
        if (length > maxLength) {
            return substring(0, maxLength) + "…"
        }
        return this
    }
}
