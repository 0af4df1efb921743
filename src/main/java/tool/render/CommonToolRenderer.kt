/*
 * Turns any tool call without its own renderer into a generic tool part, taking the app name from
 * a chain of input and metadata keys and exported files from the input's "files" array, but only
 * for the file-export tool names. getPermission maps browser and scheduler tool names onto shared
 * summary categories and returns null for every other tool. getLabel tries the registry title,
 * then the browser label map, then fixed labels for patch, list and mount tools, and last the
 * part's title or tool name. Both getPermission and getLabel cast to GenericTool, so they expect
 * parts built by parse.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

/**
 * Renderer for tools without a dedicated renderer. Builds a generic tool part and
 * labels it from the registry title, the browser tool labels or the part's own title.
 */
class CommonToolRenderer : ToolRenderer {

    override val toolName: String = ""

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        return Part.ToolPart.GenericTool(
            id = common.id,
            messageID = common.messageID,
            toolName = common.tool,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            output = common.output,
            files = parseFiles(common),
            inputName = resolveAppName(common),
            inputDescription = common.input.optString("description")
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution? {
        // The unchecked cast throws ClassCastException for any other ToolPart subtype.
        val genericPart = part as Part.ToolPart.GenericTool
        return when {
            // All browser tools share one summary category; scheduler tools are grouped by action.
            genericPart.toolName.startsWith("browser_") ->
                SummaryContribution(category = "browser")
            // Names are matched exactly, so a scheduler tool missing from these sets falls to the
            // else branch and adds nothing to the summary.
            genericPart.toolName == "scheduler_create_job" ->
                SummaryContribution(category = "scheduler_create")
            genericPart.toolName in setOf("scheduler_list_jobs", "scheduler_get_job") ->
                SummaryContribution(category = "scheduler_view")
            genericPart.toolName in setOf("scheduler_update_job", "scheduler_enable", "scheduler_disable") ->
                SummaryContribution(category = "scheduler_update")
            else -> null
        }
    }

    override fun getLabel(part: Part.ToolPart): String {
        val genericPart = part as Part.ToolPart.GenericTool
        // Registry title first, then the browser tool labels, then per-tool fallbacks.
        ToolRegistry.titleFor(genericPart.toolName)?.let { return it }
        toolLabels[genericPart.toolName]?.let { return it }
        return when {
            // The match is exact and case-sensitive. For example, "create" gets the patch label,
            // but "Create" reaches the else branch.
            genericPart.toolName in setOf("apply_patch", "patch", "create") ->
                "应用补丁"
            // The title comes from common.serverTitle in parse. An empty title leaves the label as
            // the bare prefix followed by a space.
            genericPart.toolName in setOf("list", "list_files", "ls") ->
                "列出 ${genericPart.title}"
            genericPart.toolName == "mount_directory" ->
                "挂载目录"
            else -> genericPart.title.ifEmpty { genericPart.toolName }
        }
    }

    private fun parseFiles(common: ToolCommonFields): List<Part.FileItem> {
        // The tool name is lowercased and trimmed before the check, so " File_Export " qualifies.
        // Any other tool, or a missing "files" array, gives an empty list.
        val filesArr = common.input.optJSONArray("files")?.takeIf { common.tool.lowercase().trim() in fileExportNames }
            ?: return emptyList()
        val result = mutableListOf<Part.FileItem>()
        for (i in 0 until filesArr.length()) {
            // An entry that is an object takes its filename from the first pathKeys key that has a
            // non-empty value. For example, {"name":"a.txt","path":"/x/a.txt"} gives "a.txt",
            // because "filename" and "fileName" are empty. A missing path or suffix becomes "".
            val obj = filesArr.optJSONObject(i)
            if (obj != null) {
                val name = pathKeys.firstNotNullOfOrNull { obj.optString(it).ifEmpty { null } } ?: ""
                result.add(Part.FileItem(
                    filename = name,
                    path = obj.optString("path"),
                    suffix = obj.optString("suffix")
                ))
            } else {
                // An entry that is not an object is read as a string and becomes a FileItem built
                // from that string alone. Empty values are dropped.
                val s = filesArr.optString(i)
                if (s.isNotEmpty()) result.add(Part.FileItem(s))
            }
        }
        return result
    }

    private fun resolveAppName(common: ToolCommonFields): String {
        // The lookup order is input app_name, then input name, then metadata name. If none of them
        // is set, the result is an empty string.
        return common.input.optString("app_name").ifEmpty {
            common.input.optString("name")
        }.ifEmpty {
            common.metadata.optString("name")
        }
    }

    /** Tool groups the summary classifier checks by name. */
    object ToolCategoryRegistry {
        /** Tools whose generic part carries exported files. */
        fun tools(): Set<String> = fileExportNames
    }

    companion object {
        /**
         * parseFiles compares against these names after lowercasing and trimming, so entries must
         * stay lower-case to ever match. ToolCategoryRegistry.tools and toolNames both return this
         * same set.
         */
        internal val fileExportNames = setOf("file_export", "file-export")
        /**
         * List order sets which key wins when an entry carries several name keys.
         */
        internal val pathKeys = listOf("filename", "fileName", "name", "path", "file")

        /** Names of the tools whose input lists exported files. */
        fun toolNames(): Set<String> = fileExportNames

        /** Labels for the browser tools, keyed by tool name. */
        internal val toolLabels: Map<String, String> = mapOf(
            "browser_start_session" to "启动浏览器",
            "browser_close_session" to "关闭浏览器",
            "browser_navigate" to "浏览器跳转",
            "browser_type" to "浏览器输入",
            "browser_select" to "浏览器选择",
            "browser_scroll" to "浏览器滚动",
            "browser_press_key" to "浏览器按键",
            "browser_go_back" to "浏览器后退",
            "browser_get_state" to "浏览器读取状态",
            "browser_screenshot" to "浏览器截图",
            "browser_wait_for_login" to "等待登录",
            "browser_new_tab" to "新建标签页",
            "browser_switch_tab" to "切换标签页",
            "browser_close_tab" to "关闭标签页",
        )
    }
}
