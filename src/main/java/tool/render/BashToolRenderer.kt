/*
 * Turns the raw fields of a bash tool call into a BashTool part and renders its command as a code
 * detail view. parse reads the command, a description with fallbacks, an exit code and a truncated
 * flag from the input and metadata JSON. render casts the part back and shows the command, or
 * nothing if it is empty. Output is always left empty. The permission category and label are fixed
 * for every part.
 */
package tool.render

import android.content.Context
import android.view.View
import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONObject

/**
 * `bash` 工具渲染器。
 *
 * 解析规则：
 * - `input.command`          → [Part.ToolPart.BashTool.command]
 * - `input.description`      → [Part.ToolPart.BashTool.description]（首选）
 * - `input.desc`             → 同上（次选）
 * - `metadata.description`   → 同上（备选）
 * - `metadata.exit`          → [Part.ToolPart.BashTool.exitCode]
 * - `metadata.truncated`     → [Part.ToolPart.BashTool.isTruncated]
 *
 * stdout 一律置为空串。
 */
class BashToolRenderer : ToolRenderer {

    override val toolName: String = "bash"

    private val items: MutableSet<String> = LinkedHashSet()

    override fun render(context: Context, part: Part.ToolPart): View? {
        // render expects a BashTool; any other ToolPart subtype makes this cast throw.
        val bash = part as Part.ToolPart.BashTool
        val command = bash.command
        // An empty command gives null, so no detail view is shown.
        if (command.isEmpty()) return null
        return ToolViews.createCodeDetailView(context, "bash", command)
    }

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        val command = common.input.optString("command")
        // description 的查找顺序：先 input，再 metadata。
        var description = common.input.optString("description")
        // optString returns "" for a missing key, so an input with description "" and desc "ls"
        // yields "ls".
        if (description.isEmpty()) {
            description = common.input.optString("desc")
        }
        if (description.isEmpty()) {
            description = common.metadata.optString("description")
        }
        // optInteger gives null for a missing or JSON-null exit code, so "no exit code" stays
        // distinct from exit 0.
        val exitCode = common.metadata.optInteger("exit")
        val isTruncated = common.metadata.optBoolean("truncated", false)
        val stdout = ""

        return Part.ToolPart.BashTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            command = command,
            description = description,
            exit = exitCode,
            output = stdout,
            truncated = isTruncated
        )
    }

    /**
     * Presence and null are checked before optInt, because optInt alone would report a missing key
     * as 0.
     */
    private fun JSONObject.optInteger(key: String): Int? {
        if (!has(key) || isNull(key)) return null
        return optInt(key)
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution {
        return SummaryContribution(category = "bash")
    }

    override fun getLabel(part: Part.ToolPart): String {
        // The same label is returned whatever the part's contents are.
        return "创建bash脚本"
    }
}
