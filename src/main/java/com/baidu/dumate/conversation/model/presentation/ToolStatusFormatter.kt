/*
 * Turns a message's list of parts into one status-bar line. describeParts scans from the newest
 * part backwards, skipping system events and hidden extension tool calls. It sends a reasoning
 * part to findPrecedingThought and any other part to describePart, which handles file exports,
 * subtasks, compaction and tool calls. Tool calls go through describeToolCall in a fixed order:
 * buildToolLabel's key table, then the tool's own input description, then path-based labels, then
 * fixed labels chosen by key sets. An empty string means "no label", and describeParts replaces it
 * with a generic text; the object holds only constant key sets.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.conversation.model.domain.Part
import tool.render.CommonToolRenderer

/**
 * 工具调用与系统事件到人类可读状态文案。
 *
 * 状态栏一次只展示一条文本：[describeParts] 从末尾向前取第一条既不是系统事件、也不是隐藏工具调用的 Part，
 * 生成其描述文案。
 */
object ToolStatusFormatter {

    /** 从路径中提取显示用基名，避免整段绝对路径展示到状态栏。 */
    private fun fileBaseName(path: String): String {
        val trimmed = path.trim()
        // Blank input gives "", which every caller treats as "no label".
        if (trimmed.isEmpty()) return ""
        // Backslashes are normalized so that "C:\a\b.txt" also yields "b.txt".
        val normalized = trimmed.replace('\\', '/')
        val base = normalized.substringAfterLast('/')
        // A path ending in a slash, such as "dir/", has an empty last segment, so the trimmed
        // input is returned whole.
        return base.ifEmpty { trimmed }
    }

    /** 从 file-export 附件提取状态栏展示用文件标签（基名 + “文件”后缀）。 */
    private fun exportingLabel(items: List<Part.FileItem>): String {
        // fileBaseName 对全空条目返回空串；若不滤空会把“文件”这种无文件名的标签展示到状态栏
        val label = items.asSequence()
            .map { fileBaseName(it.path.ifBlank { it.filename }) }
            .firstOrNull { it.isNotEmpty() }
            .orEmpty()
        // Only the first non-empty base name is used. A path of "/tmp/r.pdf" gives
        // "正在导出文件：r.pdf文件".
        return if (label.isEmpty()) "正在导出文件" else "正在导出文件：${label}文件"
    }

    /**
     * For example, fileActionLabel("读取", "src/a.kt") gives "读取a.kt文件". A path with no base name
     * gives "" rather than a verb-only label, so describeParts shows its generic text instead.
     */
    private fun fileActionLabel(verb: String, path: String): String {
        val base = fileBaseName(path)
        if (base.isEmpty()) return ""
        return "${verb}${base}文件"
    }

    /**
     * Same empty-string rule as fileActionLabel; a base name of "b.txt" gives "搜索文件 b.txt".
     */
    private fun searchFileLabel(path: String): String {
        val base = fileBaseName(path)
        return if (base.isEmpty()) "" else "搜索文件 $base"
    }

    /**
     * 是否属于“不应占据状态栏”的隐藏工具调用：skill / plugin / mcp 类工具调用且生成不出描述文案。
     */
    fun isHiddenToolPart(part: Part): Boolean {
        if (part !is Part.ToolPart) return false
        // Lowercased and trimmed the same way as the key in describeToolCall, so both places match
        // the same names.
        val n = part.toolName.lowercase().trim()
        val isSkillOrPlugin = part is Part.ToolPart.SkillTool || n in extensionTools
        // A skill or extension call stays visible while it yields a label. A skill without a name,
        // or an mcp call without a subject, gets "" from buildToolLabel and is therefore skipped.
        return isSkillOrPlugin && describePart(part).isEmpty()
    }

    /** 是否属于当前不参与状态描述的系统事件。 */
    fun isSystemPart(part: Part): Boolean = when (part) {
        is Part.StatusPart, is Part.StepStartPart, is Part.StepFinishPart, is Part.SandboxStatusPart -> true
        else -> false
    }

    /**
     * 从消息 Part 列表中选取当前状态展示文案。
     *
     * 从末尾向前取第一条不属于 [isSystemPart] / [isHiddenToolPart] 的 Part：reasoning 取连续思考摘要，
     * 其余 Part 的描述为空时显示通用文案。
     */
    fun describeParts(parts: List<Part>): String {
        // Walking backwards means the most recent describable part wins.
        for (i in parts.indices.reversed()) {
            val part = parts[i]
            if (isSystemPart(part)) continue
            if (isHiddenToolPart(part)) continue
            // Reasoning parts bypass describePart, which would return "" for them, and use the
            // nearest thought summary instead.
            if (part is Part.ReasoningPart) return findPrecedingThought(parts, i)
            val desc = describePart(part)
            return desc.ifEmpty { "正在执行操作" }
        }
        // 全是系统事件/隐藏工具 → 兜底默认，避免状态栏清空；找不到任何 Part → 也显示默认。
        return "深度思考"
    }

    /**
     * 从 [index] 起向前遍历连续的 ReasoningPart，取第一条非空 summary 作为思考描述。
     */
    fun findPrecedingThought(parts: List<Part>, index: Int): String {
        var i = index
        // Stops below index 0. getOrNull turns an out-of-range start such as parts.size into a
        // break, so the method returns the default instead of throwing.
        while (i > -1) {
            val prev = parts.getOrNull(i) ?: break
            // Only a contiguous run of reasoning parts is searched, so the summary found is the
            // closest one at or before index.
            if (prev !is Part.ReasoningPart) break
            val summary = prev.summary?.trim()
            if (!summary.isNullOrEmpty()) return summary
            i--
        }
        return "深度思考"
    }

    /** 文件导出 / 异步子任务 / 上下文整理 / 工具调用；未识别部件返回空串。 */
    fun describePart(part: Part): String = when (part) {
        is Part.FileExportPart -> exportingLabel(part.files)
        is Part.AsyncSubagentTasksPart -> subtaskLabel(part)
        is Part.CompactionPart -> "正在整理对话上下文"
        is Part.ToolPart -> describeToolCall(part)
        else -> ""
    }

    private fun subtaskLabel(part: Part.AsyncSubagentTasksPart): String {
        // Titles are trimmed and blanks dropped; for example, " A", "" and "B" give "调用A、B子任务".
        val labels = part.tasks
            .map { it.title.trim() }
            .filter { it.isNotEmpty() }
        if (labels.isEmpty()) {
            // 无有效标签时返回空串，由调用方决定兜底文案。
            return ""
        }
        return "调用${labels.joinToString("、")}子任务"
    }

    /**
     * TodoWrite 类工具的文案：优先工具自带描述（单独的「更新任务清单」不算），
     * 其次 [Part.ToolPart.TodoWriteTool] 的下一步事项与阶段结果，最后退到通用文案。
     */
    private fun fallbackLabel(part: Part.ToolPart): String {
        val inputDesc = part.inputDescription.trim()
        // The bare "更新任务清单" description is treated as too generic, so the progress fields are
        // tried instead.
        if (inputDesc.isNotEmpty() && inputDesc != "更新任务清单") return inputDesc
        (part as? Part.ToolPart.TodoWriteTool)?.let { todo ->
            todo.progressNextAction?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            todo.progressResult?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        return "正在执行操作"
    }

    /**
     * 从带参数语义的工具中提取名称参数（如 skill 名称、plugin 名称）。
     */
    private fun extractNameArgument(part: Part.ToolPart): String = when (part) {
        is Part.ToolPart.SkillTool -> part.name.trim()
        is Part.ToolPart.GenericTool -> part.inputName.trim()
        else -> ""
    }

    /**
     * 提取工具调用的对象名：优先名称参数，否则取 displayTitle 中第一个冒号之后的部分。
     */
    private fun extractToolSubject(part: Part.ToolPart): String {
        extractNameArgument(part).takeIf { it.isNotEmpty() }?.let { return it }
        val title = part.displayTitle.trim()
        // For example, displayTitle "mcp: weather" gives "weather"; a title without a colon gives
        // "".
        return if (title.contains(':')) title.substringAfter(':').trim() else ""
    }

    /**
     * 路由工具调用到语义分支，返回非空则为最终文案；null 表示交由下游默认分支处理。
     */
    private fun buildToolLabel(part: Part.ToolPart, key: String): String? = when {
        // The first matching condition wins. A matched key with no name returns "" rather than
        // null, so describeToolCall stops here and never uses the input description.
        part is Part.ToolPart.SkillTool || key == "skill" || key == "dumate-find-skill" ->
            extractNameArgument(part).takeIf { it.isNotEmpty() }?.let { "正在加载${it}技能" }
                .orEmpty()
        key == "plugin" ->
            extractNameArgument(part).takeIf { it.isNotEmpty() }?.let { "正在加载专家套件$it" }
                .orEmpty()
        key == "mcp" ->
            extractToolSubject(part).takeIf { it.isNotEmpty() }?.let { "正在调用 $it MCP" }
                .orEmpty()
        key in CommonToolRenderer.fileExportNames -> {
            // Only a GenericTool carries a files list; any other tool type gets the bare "正在导出文件".
            val files = (part as? Part.ToolPart.GenericTool)?.files ?: emptyList()
            exportingLabel(files)
        }
        part is Part.ToolPart.TodoWriteTool || key == "todowrite" || key == "todoread" ->
            fallbackLabel(part)
        part is Part.ToolPart.QuestionTool || key == "question" -> "正在明确需求"
        key == "date_calc" -> "正在计算日期"
        key == "get_location" -> "正在获取用户位置"
        key == "scheduler_create_job" -> "正在创建定时任务"
        // Uses the title as is, so a blank title yields "".
        key == "scheduler_action" -> part.displayTitle.trim()
        key == "memory_search" -> "正在检索记忆"
        key == "memory_write" -> "正在写入记忆"
        key == "compaction" -> "正在整理对话上下文"
        key == "requirementread" -> "深度思考"
        else -> null
    }

    /** 完整识别工具调用文案。 */
    private fun describeToolCall(part: Part.ToolPart): String {
        val key = part.toolName.lowercase().trim()

        // 先走语义 key 分支。
        buildToolLabel(part, key)?.let { return it }

        // 工具自带描述兜底。
        val title = part.inputDescription.trim()
        // A non-empty input description takes priority over the path-based file labels below.
        if (title.isNotEmpty()) return title

        // 文件读写与搜索工具按目标路径拼装文案。
        when (part) {
            is Part.ToolPart.ReadTool -> return fileActionLabel("读取", part.filePath)
            is Part.ToolPart.WriteTool -> return fileActionLabel("写入", part.filePath)
            is Part.ToolPart.EditTool -> return fileActionLabel("编辑", part.filePath)
            is Part.ToolPart.GrepTool -> {
                // A grep target falls back from path to the include glob to the pattern.
                val target = part.path.ifBlank { part.include.ifBlank { part.pattern } }
                return searchFileLabel(target)
            }
            is Part.ToolPart.GlobTool -> {
                // A glob target prefers the pattern over the path.
                val target = part.pattern.ifBlank { part.path }
                return searchFileLabel(target)
            }
            else -> Unit
        }
        // Search keys that did not match a typed search part above get no label.
        if (key in searchTools) return ""
        if (part is Part.ToolPart.WebSearchTool || key in webSearchTools) {
            return part.displayTitle.trim()
        }
        if (part is Part.ToolPart.WebFetchTool || key == "webfetch") return "获取网页内容"
        // A browser_ key missing from ToolClassifier.BrowserToolLabels gets the generic browser
        // text.
        if (key.startsWith("browser_")) return ToolClassifier.BrowserToolLabels[key] ?: "浏览器执行"
        if (key in schedulerReadTools) return "查看定时任务"
        if (key in schedulerWriteTools) return "更新定时任务"
        if (part is Part.ToolPart.BashTool) return part.displayTitle.trim()
        if (part is Part.ToolPart.TaskTool) return part.displayTitle.trim()
        return ""
    }

    private val searchTools: Set<String> = setOf("glob", "grep", "search")
    private val webSearchTools: Set<String> = setOf("websearch", "visualsearch")
    private val schedulerReadTools: Set<String> = setOf("scheduler_list_jobs", "scheduler_get_job")
    private val schedulerWriteTools: Set<String> = setOf(
        "scheduler_update_job", "scheduler_enable_job", "scheduler_disable_job",
        "scheduler_enable", "scheduler_disable",
    )
    /**
     * These keys let isHiddenToolPart hide a tool call; buildToolLabel routes the same strings to
     * its skill, plugin and mcp branches.
     */
    private val extensionTools: Set<String> = setOf("skill", "dumate-find-skill", "plugin", "mcp")
}
