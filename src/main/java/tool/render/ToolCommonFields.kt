package tool.render

import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONObject

/**
 * 工具通用字段（跨工具归一化）。
 *
 * [ToolRenderer.parse] 据此构造对应的 [Part.ToolPart] 子类。
 */
data class ToolCommonFields(
    val id: String,
    val messageID: String,
    val tool: String,
    val callID: String,
    val status: Part.ToolStatus,
    val errorMessage: String?,
    val time: Part.TimeRange?,
    val serverTitle: String,
    /** 入参 JSON（从 `state.input` 提取） */
    val input: JSONObject,
    /** metadata（所有工具共用的 `state.metadata`） */
    val metadata: JSONObject,
    /** 工具输出（`state.output`） */
    val output: String
)
