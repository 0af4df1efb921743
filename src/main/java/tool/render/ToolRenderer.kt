package tool.render

import android.content.Context
import android.view.View
import com.baidu.dumate.conversation.model.domain.Part

/**
 * 某一种工具的富 UI 渲染入口。
 *
 * 每种工具由独立实现类负责自身的工具卡与解析逻辑，[ToolRegistry] 按工具名 [toolName] 查表获取实例。
 */
interface ToolRenderer {
    /** 注册表 key */
    val toolName: String

    /**
     * 构造工具卡 View。
     *
     * 返回 `null` 表示"本工具不提供自定义 View"。
     */
    fun render(context: Context, part: Part.ToolPart): View? = null

    /**
     * 把 [ToolCommonFields] 归一化为结构化 [Part.ToolPart]，按工具自身语义提取字段。
     */
    fun parse(common: ToolCommonFields): Part.ToolPart

    /**
     * 工具贡献的汇总段。
     */
    fun getPermission(part: Part.ToolPart): SummaryContribution?

    /**
     * 工具卡标签的展示文本。
     */
    fun getLabel(part: Part.ToolPart): String
}
