/*
 * Turns a write tool call into a WriteTool part and labels it with the last segment of the file
 * path. The path is read from file_path, or from filePath when that is empty.
 */
package tool.render

import android.content.Context
import android.view.View

import com.baidu.dumate.conversation.model.domain.Part

/**
 * Renderer for the write tool; the written content is truncated to 800
 * characters when parsed and the card uses the default rendering.
 */
class WriteRenderer : ToolRenderer {
    override val toolName = "write"

    /**
     * truncated is read from metadata with a default of false; it is separate from the local
     * 800-character cut of contentPreview.
     */
    override fun parse(common: ToolCommonFields): Part.ToolPart = Part.ToolPart.WriteTool(
        id = common.id,
        messageID = common.messageID,
        callID = common.callID,
        status = common.status,
        title = common.serverTitle,
        time = common.time,
        errorMessage = common.errorMessage,
        filePath = common.input.optString("file_path").ifEmpty { common.input.optString("filePath") },
        contentPreview = truncate(common.input.optString("content"), 800),
        truncated = common.metadata.optBoolean("truncated", false),
        inputDescription = common.input.optString("description"),
    )

    override fun render(context: Context, part: Part.ToolPart): View? {
        return super.render(context, part)
    }

    override fun getLabel(part: Part.ToolPart): String {
        // Like the other overrides, this cast throws for any part that is not a WriteTool.
        val write = part as Part.ToolPart.WriteTool
        return "写入 ${baseName(write.filePath)}"
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution = SummaryContribution("write")

    /**
     * A path ending in '/' has an empty last segment, so the whole path is shown instead; a path
     * without '/' is returned unchanged.
     */
    private fun baseName(path: String): String = path.substringAfterLast('/').ifEmpty { path }
    /**
     * The ellipsis is added after the cut, so over-long text ends up max + 1 characters long: 900
     * characters become 800 plus "…".
     */
    private fun truncate(text: String, max: Int): String = if (text.length > max) text.substring(0, max) + "…" else text
}
