/*
 * Turns a read tool call into a ReadTool part. The file path comes from either a snake-case or a
 * camel-case input key, optional offset and limit are read, and the truncation flag comes from
 * metadata. The preview is left empty. Each read counts once under "read", and the label shows
 * only the file's base name.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONObject

class ReadRenderer : ToolRenderer {

    override val toolName: String = "read"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        // The "file_path" key wins. "filePath" is used only when the first is absent or empty.
        val filePath = common.input.optString("file_path").ifEmpty {
            common.input.optString("filePath")
        }
        // The value is null when the key is absent or JSON null, so a missing offset stays
        // distinct from an explicit 0.
        val offset = common.input.optInteger("offset")
        val limit = common.input.optInteger("limit")
        val truncated = common.metadata.optBoolean("truncated", false)
        return Part.ToolPart.ReadTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            filePath = filePath,
            offset = offset,
            limit = limit,
            preview = "",
            truncated = truncated,
            inputDescription = common.input.optString("description")
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution =
        SummaryContribution(category = "read")

    override fun getLabel(part: Part.ToolPart): String {
        val read = part as Part.ToolPart.ReadTool
        return "读取 ${read.filePath.baseName()}"
    }

    /**
     * For "/a/b.txt" this gives "b.txt". A path without '/' is returned whole. For "dir/" the part
     * after the last slash is empty, so the whole "dir/" is returned.
     */
    private fun String.baseName(): String = substringAfterLast('/').ifEmpty { this }

    /**
     * A present value that is not numeric, such as "abc", still yields 0 through optInt rather
     * than null.
     */
    private fun JSONObject.optInteger(key: String): Int? =
        if (has(key) && !isNull(key)) optInt(key) else null
}
