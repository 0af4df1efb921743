/*
 * Turns a list of conversation parts into short Chinese step labels and web-search statistics.
 * describeSteps feeds each visible part into a fresh ToolSummaryBuilder, which counts tool calls
 * by normalized tool name and then emits labels in a fixed order. summarizeProgress instead asks
 * each tool's registry renderer for a category contribution and builds its labels from those
 * totals. Both functions collapse to a single step-count label once five or more labels exist, and
 * fall back to a fixed label when there are none. A builder keeps mutable counters, so each
 * summary needs its own instance.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.conversation.model.domain.Part
import org.json.JSONObject
import tool.render.CommonToolRenderer
import tool.render.ToolRegistry

/**
 * 工具分类与摘要
 * 汇总对话层可共享的工具语义分类、步骤摘要与搜索统计逻辑
 */
object ToolClassifier {
    val ReadOnlyTools: Set<String> = setOf(
        "read",
        "glob",
        "grep",
        "search",
        "list",
        "list_files",
        "ls"
    )

    val BrowserToolLabels: Map<String, String> = mapOf(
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
        "browser_close_tab" to "关闭标签页"
    )

    /**
     * Only AI-assistant web searches set hasWebSearch and add to referenceCount. For example, two
     * assistant searches with 3 and 4 results give referenceCount 7. Other WebSearchTool parts
     * count as neither a search nor another tool.
     */
    fun summarizeSearch(parts: List<Part>): SearchSummary {
        val webSearchParts = parts.filterIsInstance<Part.ToolPart.WebSearchTool>()
        val aiAssistantGroups = webSearchParts.filter { it.isAiAssistant }
        // Any ToolPart except WebSearchTool sets hasOtherTool. Non-tool parts such as reasoning
        // are ignored here.
        val nonWebSearchParts = parts.filterIsInstance<Part.ToolPart>().filter { it !is Part.ToolPart.WebSearchTool }
        val referenceCount = aiAssistantGroups.sumOf { it.results.size }
        return SearchSummary(
            hasWebSearch = aiAssistantGroups.isNotEmpty(),
            hasOtherTool = nonWebSearchParts.isNotEmpty(),
            referenceCount = referenceCount
        )
    }

    fun describeSteps(parts: List<Part>): String {
        val summary = ToolSummaryBuilder()
        parts.forEach { part ->
            when {
                // Reasoning is checked before the hidden filter and never sets hasActions. A list
                // made only of reasoning parts therefore yields "思考完成".
                part is Part.ReasoningPart -> summary.hasThinking = true
                ToolStatusFormatter.isHiddenToolPart(part) -> return@forEach
                else -> {
                    // Every visible non-reasoning part sets hasActions, even a type the inner when
                    // ignores. This suppresses the thinking-only line.
                    summary.hasActions = true
                    when (part) {
                        is Part.FileExportPart -> summary.addFiles(part.files)
                        is Part.AsyncSubagentTasksPart -> summary.subtaskCount = summary.subtaskCount + part.tasks.size
                        is Part.ToolPart -> summary.classifyTool(part)
                        else -> Unit
                    }
                }
            }
        }
        val items = summary.buildSummary()
        val label = when {
            // The count uses parts.size, which includes reasoning and hidden parts. For example, 7
            // parts that produce 5 labels give "执行了7个步骤".
            items.size >= 5 -> "执行了${parts.size}个步骤"
            items.isEmpty() -> "执行完成"
            else -> items.joinToString("，")
        }
        return label
    }

    fun summarizeProgress(parts: List<Part>): String {
        var hasThinking = false
        val categoryCount = linkedMapOf<String, Int>()
        val categoryLabels = linkedMapOf<String, LinkedHashSet<String>>()

        parts.forEach { part ->
            if (part is Part.ReasoningPart) {
                hasThinking = true
            } else if (part is Part.ToolPart) {
                val renderer = ToolRegistry.rendererFor(part.toolName)
                // A null contribution skips the part entirely. Otherwise its count is added to its
                // category's total, and its non-empty label is stored once per category, in
                // first-seen order.
                val contribution = renderer.getPermission(part) ?: return@forEach
                // For example, two read contributions with counts 1 and 3 give read=4, which
                // becomes "读取了4个文件".
                categoryCount[contribution.category] = (categoryCount[contribution.category] ?: 0) + contribution.count
                if (contribution.label.isNotEmpty()) {
                    categoryLabels.getOrPut(contribution.category) { LinkedHashSet() }.add(contribution.label)
                }
            }
        }

        val items = mutableListOf<String>()

        if (hasThinking) items.add("思考执行")
        categoryCount["read"]?.let { items.add("读取了${it}个文件") }
        categoryCount["write"]?.let { items.add("创建了${it}个文件") }
        categoryCount["search"]?.let { items.add("搜索了${it}个文件") }
        categoryCount["bash"]?.let { items.add("执行了${it}条命令") }
        if (categoryCount.containsKey("websearch")) items.add("搜索了网络")
        categoryCount["webfetch"]?.let { items.add("获取了${it}个网页") }
        if (categoryCount.containsKey("browser")) items.add("浏览器执行")
        if (categoryCount.containsKey("todowrite")) items.add("更新了任务清单")
        categoryCount["scheduler_create"]?.let { items.add("创建了${it}个定时任务") }
        categoryCount["scheduler_view"]?.let { items.add("查看了${it}个定时任务") }
        categoryCount["scheduler_update"]?.let { items.add("更新了${it}个定时任务") }
        categoryLabels["task"]?.let { subtasks ->
            items.add("调用了${subtasks.joinToString("，")}子任务")
        }
        categoryLabels["skill"]?.let { skills ->
            items.add("加载了${skills.joinToString("，")}技能")
        }
        categoryCount["question"]?.let { items.add("澄清了${it}个问题") }

        val finalItems = when {
            // Unlike describeSteps, this step count leaves out reasoning parts.
            items.size >= 5 -> listOf("执行了${parts.count { it !is Part.ReasoningPart }}个步骤")
            items.isEmpty() -> listOf("执行中")
            else -> items
        }
        return finalItems.joinToString("，")
    }

    fun isBlankPart(part: Part): Boolean {
        if (part is Part.ReasoningPart) {
            // A null summary counts as blank, so a reasoning part is blank when its text is blank
            // and its summary is absent or blank.
            val summaryBlank = part.summary?.isBlank() ?: true
            return part.text.isBlank() && summaryBlank
        }
        if (part is Part.ToolPart.WebSearchTool) {
            // An assistant search with no results is blank. A non-assistant search is never blank,
            // even when it has no results.
            return part.isAiAssistant && part.results.isEmpty()
        }
        return false
    }

    data class SearchSummary(
        val hasWebSearch: Boolean,
        val hasOtherTool: Boolean,
        val referenceCount: Int
    ) {
        override fun toString(): String =
            "AiAssistantSearchSummary(hasWebSearch=$hasWebSearch, hasOtherTool=$hasOtherTool, referenceCount=$referenceCount)"
    }

    /**
     * hasThinking, hasActions and subtaskCount are set directly by describeSteps. The other
     * counters change only through the methods below, and buildSummary reads them all.
     */
    class ToolSummaryBuilder {
        var hasThinking = false
        var hasActions = false
        private var hasWebSearch = false
        private var hasBrowser = false
        private var hasTodo = false
        private var hasEmptySubtask = false

        private var readCount = 0
        private var writeCount = 0
        private var searchCount = 0
        private var bashCount = 0
        private var webfetchCount = 0
        private var pluginCount = 0
        /**
         * This total comes from AsyncSubagentTasksPart task lists. It is kept apart from
         * subtaskNames, which come from "task" tool calls, and each can add its own label.
         */
        var subtaskCount = 0
        private var clarifyCount = 0
        private var hasClarify = false
        private var scheduleCreateCount = 0
        private var hasScheduleList = false
        private var scheduleListCount = 0
        private var scheduleGetCount = 0
        private var scheduleUpdateCount = 0
        /**
         * Insertion-ordered sets drop repeated names but keep the order in which they were first
         * seen, so a skill loaded twice is listed once.
         */
        private val subtaskNames = LinkedHashSet<String>()
        private val skillNames = LinkedHashSet<String>()
        private val fileRefs = LinkedHashSet<String>()
        /**
         * Files with neither a path nor a filename cannot be deduplicated, so each one adds one to
         * this count.
         */
        private var blankFileCount = 0

        fun classifyTool(part: Part.ToolPart) {
            // The name is lowercased and trimmed, so "Read " matches "read".
            val toolName = part.toolName.lowercase().trim()
            when (toolName) {
                "dumate-find-skill" -> addSkills(part)
                "task" -> addSubtasks(part)
                "question" -> addQuestions(part)
                "skill" -> addSkills(part)
                "bash" -> bashCount++
                "read" -> readCount++
                "write" -> writeCount++
                "glob" -> searchCount++
                "grep" -> searchCount++
                "webfetch" -> webfetchCount++
                "websearch" -> hasWebSearch = true
                "visualsearch" -> hasWebSearch = true
                "todowrite" -> hasTodo = true
                "todoread" -> hasTodo = true
                "plugin" -> pluginCount++
                "scheduler_create_job" -> scheduleCreateCount++
                "scheduler_list_jobs" -> {
                    hasScheduleList = true
                    // Listed jobs are summed across calls. For example, two list calls returning 2
                    // and 3 items give 5.
                    scheduleListCount += countListedJobs(part)
                }
                "scheduler_get_job" -> scheduleGetCount++
                "scheduler_update_job", "scheduler_enable", "scheduler_disable", "scheduler_enable_job", "scheduler_disable_job" -> scheduleUpdateCount++
                else -> {
                    // An unmatched name starting with "browser_" only marks browser use. A name
                    // found in the category registry delivers the files of a GenericTool part. Any
                    // other name is ignored.
                    if (toolName.startsWith("browser_")) {
                        hasBrowser = true
                    } else if (CommonToolRenderer.ToolCategoryRegistry.tools().contains(toolName)) {
                        val genericTool = part as? Part.ToolPart.GenericTool
                        addFiles(genericTool?.files ?: emptyList())
                    }
                }
            }
        }

        fun addFiles(files: List<Part.FileItem>) {
            files.forEach { file ->
                val path = file.path.trim()
                // The "path:" prefix keeps a path key from colliding with a bare filename. For
                // example, files (path "/a/x.txt") and (path "", filename "x.txt") make keys
                // "path:/a/x.txt" and "x.txt", so two files are counted, and a repeated path
                // counts once.
                val key = if (path.isNotEmpty()) "path:$path" else file.filename.trim()
                if (key.isEmpty()) {
                    blankFileCount++
                } else {
                    fileRefs.add(key)
                }
            }
        }

        fun addQuestions(part: Part.ToolPart) {
            val questionTool = part as? Part.ToolPart.QuestionTool
            val answerCount = questionTool?.answers?.count { it.isNotEmpty() } ?: 0
            // Only non-empty answers count. If there are none, or the part is not a QuestionTool,
            // hasClarify is set instead, which leads to "澄清中".
            if (answerCount > 0) clarifyCount += answerCount else hasClarify = true
        }

        fun addSkills(part: Part.ToolPart) {
            // A SkillTool supplies name and a GenericTool supplies inputName. Other part types and
            // blank names add nothing.
            val name = when (part) {
                is Part.ToolPart.SkillTool -> part.name.trim()
                is Part.ToolPart.GenericTool -> part.inputName.trim()
                else -> ""
            }
            if (name.isNotEmpty()) skillNames.add(name)
        }

        fun addSubtasks(part: Part.ToolPart) {
            val name = (part as? Part.ToolPart.TaskTool)?.subagentType?.trim() ?: ""
            // A missing or blank subagentType adds the generic "调用了子任务" label, but only when no
            // named subtask exists.
            if (name.isEmpty()) hasEmptySubtask = true else subtaskNames.add(name)
        }

        /** 解析工具输出 JSON 中 items 数组的长度，解析失败时为 0 */
        fun countListedJobs(part: Part.ToolPart): Int {
            val outputText = (part as? Part.ToolPart.GenericTool)?.outputText ?: ""
            if (outputText.isEmpty()) {
                return 0
            }
            // Malformed JSON, or a missing or non-array "items", yields 0 rather than throwing.
            return runCatching { JSONObject(outputText).optJSONArray("items")?.length() ?: 0 }
                .getOrDefault(0)
        }

        fun buildSummary(): List<String> {
            val lines = mutableListOf<String>()
            // The thinking-done line appears only when no visible action happened.
            if (hasThinking && !hasActions) lines.add("思考完成")
            if (readCount > 0) lines.add("读取了${readCount}个文件")
            if (writeCount > 0) lines.add("创建了${writeCount}个文件")
            // Delivered files are the deduplicated references plus the files that had no path or
            // filename.
            val fileCount = fileRefs.size + blankFileCount
            if (fileCount > 0) lines.add("交付了${fileCount}个文件")
            if (searchCount > 0) lines.add("搜索了${searchCount}个文件")
            if (bashCount > 0) lines.add("执行了${bashCount}条命令")
            if (hasWebSearch) lines.add("搜索了网络")
            if (webfetchCount > 0) lines.add("获取了${webfetchCount}个网页")
            if (hasBrowser) lines.add("浏览器执行")
            if (hasTodo) lines.add("更新了任务清单")
            if (subtaskCount > 0) lines.add("调用了${subtaskCount}个子任务")
            if (scheduleCreateCount > 0) lines.add("创建了${scheduleCreateCount}个定时任务")
            when {
                // After any list call, get calls are ignored, even when the list total is 0. For
                // example, one empty list call plus two get calls add no viewing label at all.
                hasScheduleList -> if (scheduleListCount > 0) lines.add("查看了${scheduleListCount}个定时任务")
                scheduleGetCount > 0 -> lines.add("查看了${scheduleGetCount}个定时任务")
            }
            if (scheduleUpdateCount > 0) lines.add("更新了${scheduleUpdateCount}个定时任务")
            if (subtaskNames.isNotEmpty()) {
                // Subtask names are joined with "、", while skill names below are joined with "，".
                lines.add("调用了${subtaskNames.joinToString("、")}子任务")
            } else if (hasEmptySubtask) {
                lines.add("调用了子任务")
            }
            if (pluginCount > 0) lines.add("加载了${pluginCount}个套件")
            if (skillNames.isNotEmpty()) {
                lines.add("加载了${skillNames.joinToString("，")}技能")
            }
            // Answered questions take priority over a pending clarification, so "澄清中" shows only
            // when no answer was counted.
            if (clarifyCount > 0) {
                lines.add("澄清了${clarifyCount}个问题")
            } else if (hasClarify) {
                lines.add("澄清中")
            }
            return lines
        }
    }

    enum class StepIndicator {
        THINKING,
        TODO,
        BROWSER,
        SEARCH,
        READ,
        FINISH,
        DEFAULT
    }

    enum class ToolCategory {
        READ,
        WRITE,
        EDIT,
        SEARCH,
        TERMINAL,
        GLOB,
        TASK,
        SKILL,
        TOOL
    }
}
