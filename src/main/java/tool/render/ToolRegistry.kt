/*
 * Maps tool names to renderers and is the single entry point both for turning raw tool JSON into
 * typed parts and for rendering and labelling those parts. parse collects the shared fields from
 * the `state` object into ToolCommonFields and hands them to the renderer found by tool name;
 * render and describe later look up a renderer by the part's tool name. Unknown names get the one
 * CommonToolRenderer instance. Built-in renderers are registered when the object is first
 * accessed, and registerRenderer can add or replace entries afterwards.
 */
package tool.render

import android.content.Context
import android.view.View
import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONObject

/**
 * 工具 renderer 注册表 + 工具卡渲染统一入口。
 *
 * 以工具名为 key 查表获取 renderer，未登记的工具回落到 [CommonToolRenderer]。
 * 同一 renderer 可通过别名注册到多个工具名下。
 */
object ToolRegistry {

    /**
     * A later registration under the same name replaces the earlier renderer.
     */
    private val renderers: MutableMap<String, ToolRenderer> = LinkedHashMap()

    /** 找不到对应工具时的末级兜底。 */
    private val fallbackRenderer: ToolRenderer = CommonToolRenderer()

    /**
     * Object initialisers and init blocks run in declaration order, so this block must stay below
     * renderers; placed above it, registerBuiltins would write into a map that is not yet created.
     */
    init {
        registerBuiltins()
    }

    // region facade —— UI 渲染入口

    /** 按工具名 [Part.ToolPart.toolName] 渲染工具卡。 */
    fun render(context: Context, part: Part.ToolPart): View? =
        rendererFor(part.toolName).render(context, part)

    /** 工具卡标签的展示文本。 */
    fun describe(part: Part.ToolPart): String = rendererFor(part.toolName).getLabel(part)

    /** 按工具名查 renderer；未登记的工具返回 [CommonToolRenderer] 通用实例。 */
    fun rendererFor(toolName: String): ToolRenderer =
        renderers[toolName] ?: fallbackRenderer

    /** 从 [toolTitles] 取工具展示名；未登记返回 null。 */
    fun titleFor(toolName: String): String? = toolTitles[toolName]

    // endregion

    // region internal helpers —— renderer 共享能力

    /** 工具名 -> 展示名表。 */
    private val toolTitles: Map<String, String> = mapOf(
        "memory_search" to "记忆检索",
        "crawler" to "网页抓取"
    )

    /**
     * 从 `state.input` 解析入参 JSON。优先 `JSONObject`，字符串走二次解析，解析失败返回空对象。
     */
    internal fun extractInput(obj: JSONObject?): JSONObject {
        // state.input can arrive as a nested object or as a JSON string; the object form is
        // checked first.
        val nested = obj?.optJSONObject("input")
        if (nested != null) return nested
        // A string such as "{\"url\":\"a\"}" is parsed into an object; "not json", a blank string
        // or a missing key all give an empty object.
        val raw = obj?.optString("input").orEmpty().trim()
        if (raw.isEmpty()) return JSONObject()
        return runCatching { JSONObject(raw) }.getOrElse { JSONObject() }
    }

    /**
     * 服务端 `state.time` → [Part.TimeRange]；缺少 `start` 返回 null，`end` 可缺省。
     */
    internal fun parseTimeRange(obj: JSONObject?): Part.TimeRange? {
        // Without a start key there is no range; optLong yields 0 when start is present but not a
        // number.
        if (obj == null || !obj.has("start")) return null
        val start = obj.optLong("start", 0L)
        // has() is checked so a missing end stays null rather than becoming 0.
        val end = if (obj.has("end")) obj.optLong("end") else null
        return Part.TimeRange(start, end)
    }

    // endregion

    // region parser —— 工具输入解析入口

    /**
     * 从原始 `json` 解析出对应工具的 [Part.ToolPart] 子类。查表找 renderer，失败走
     * [CommonToolRenderer] 末级兜底。
     */
    fun parse(id: String, messageID: String, json: JSONObject): Part.ToolPart {
        // Missing keys give "", so a call without a tool name is parsed by the fallback renderer.
        val toolName = json.optString("tool")
        val toolCallId = json.optString("callID")
        val state = json.optJSONObject("state")
        val input = extractInput(state)
        // With no state object, input and metadata are empty objects, output and title are "", and
        // status comes from ToolStatus.parse(null).
        val metadata = state?.optJSONObject("metadata") ?: JSONObject()
        val status = Part.ToolStatus.parse(state?.optString("status"))
        // An empty error string is mapped to null, so "" and a missing key mean the same.
        val errorMessage = state?.optString("error")?.ifEmpty { null }
        val time = parseTimeRange(state?.optJSONObject("time"))
        val output = state?.optString("output").orEmpty()
        val title = state?.optString("title").orEmpty()
        val common = ToolCommonFields(
            id = id,
            messageID = messageID,
            tool = toolName,
            callID = toolCallId,
            status = status,
            errorMessage = errorMessage,
            time = time,
            serverTitle = title,
            input = input,
            metadata = metadata,
            output = output
        )
        return rendererFor(toolName).parse(common)
    }

    // endregion

    // region registration

    /**
     * 注册工具。[names] = 别名，指向同一实例。
     * 注册到已占用的 name 会覆盖。
     */
    fun registerRenderer(renderer: ToolRenderer, names: List<String> = emptyList()) {
        renderers[renderer.toolName] = renderer
        names.forEach { renderers[it] = renderer }
    }

    private fun registerBuiltins() {
        // 搜索类
        registerRenderer(WebSearchRenderer())
        registerRenderer(WebFetchTool())

        // 执行类
        registerRenderer(BashToolRenderer())

        // 文件操作
        registerRenderer(ReadRenderer())
        registerRenderer(WriteRenderer())
        registerRenderer(EditToolRenderer())
        registerRenderer(GrepRenderer())
        registerRenderer(GlobRenderer())

        // 任务管理 / 子代理
        registerRenderer(TodoWriteTool(), listOf("todoread"))
        registerRenderer(TaskRenderer())
        registerRenderer(SkillRenderer())

        // 用户交互
        registerRenderer(QuestionRenderer())
    }

    // endregion
}
