package tool.render

import android.content.Context
import android.view.View
import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONArray
import org.json.JSONObject

/**
 * TodoWrite 工具渲染器——把 todowrite 入参（todos 列表 / raw input / metadata）归一成
 * [Part.ToolPart.TodoWriteTool]，工具卡 View = JSON 代码详情。
 */
class TodoWriteTool : ToolRenderer {
    override val toolName: String = "todowrite"

    override fun render(context: Context, part: Part.ToolPart): View? {
        // The cast holds for parts built by parse below, and the registry uses this renderer for
        // both names it is registered under.
        val typed = part as Part.ToolPart.TodoWriteTool
        val todoJson = serializeTodos(typed)
        if (todoJson.isEmpty()) return null
        return ToolViews.createCodeDetailView(context, "json", todoJson)
    }

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        val todosArr = common.input.optJSONArray("todos")
        val todos = buildList {
            if (todosArr != null) {
                for (i in 0 until todosArr.length()) {
                    // Entries that are not objects are skipped, so ["a", {...}] yields one item;
                    // missing keys become "" through optString.
                    val t = todosArr.optJSONObject(i) ?: continue
                    add(
                        Part.TodoItem(
                            content = t.optString("content"),
                            status = t.optString("status"),
                            priority = t.optString("priority")
                        )
                    )
                }
            }
        }
        // A non-empty input description wins; otherwise the metadata description is used, and ""
        // if neither has one.
        val description = common.input.optString("description").ifEmpty {
            common.metadata.optString("description")
        }
        val nextAction = readProgress(common, "nextAction")
        val result = readProgress(common, "result")
        // inputJson keeps the raw text only when the input object has keys; an empty input stores
        // "", which prettyJson treats as absent.
        return Part.ToolPart.TodoWriteTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            todos = todos,
            progressNextAction = nextAction,
            progressResult = result,
            inputJson = if (common.input.length() > 0) common.input.toString() else "",
            inputDescription = description
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution =
        SummaryContribution(category = "todowrite")

    override fun getLabel(part: Part.ToolPart): String = "更新任务清单"

    /**
     * 把 DTO 序列化为 JSON 字符串：
     *  - inputJson 为非空 JSON 对象 → 直接 pretty print
     *  - todos 非空 → 合成 `{"todos":[...]}` pretty print
     *  - 两者皆空 → 返回 "" 走兜底
     */
    private fun serializeTodos(part: Part.ToolPart.TodoWriteTool): String {
        prettyJson(part.inputJson)?.let { return it }
        if (part.todos.isEmpty()) return ""
        val arr = JSONArray().apply {
            part.todos.forEach { item ->
                put(JSONObject().apply {
                    put("content", item.content)
                    put("status", item.status)
                    // content and status are always written, even as ""; priority is left out when
                    // empty.
                    if (item.priority.isNotEmpty()) put("priority", item.priority)
                })
            }
        }
        val json = JSONObject().apply { put("todos", arr) }
        // toString(2) indents by two spaces; if it throws, the compact form is returned instead.
        return runCatching { json.toString(2) }.getOrElse { json.toString() }
    }

    private fun prettyJson(raw: String): String? {
        if (raw.isEmpty()) return null
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return null
        if (json.length() == 0) return null
        return runCatching { json.toString(2) }.getOrElse { json.toString() }
    }

    private fun readProgress(common: ToolCommonFields, field: String): String {
        // The input value wins only when non-empty: input progress.nextAction "" with metadata
        // progress.nextAction "x" returns "x".
        common.input.optJSONObject("progress")?.optString(field)?.takeIf { it.isNotEmpty() }?.let { return it }
        // A missing progress object or field gives "" through orEmpty.
        return common.metadata.optJSONObject("progress")?.optString(field).orEmpty()
    }
}
