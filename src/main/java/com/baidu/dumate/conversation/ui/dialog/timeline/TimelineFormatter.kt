/*
 * Turns a message's parts into the ordered list of timeline steps a dialog shows, plus the text
 * helpers that build each step's title, subtitle and trailing value. buildTimelineItems filters
 * the parts, maps each one to a step, then either trims unfinished trailing steps or appends a
 * completion marker. Tool parts pass through splitStepTexts, which uses resolveDetailLabels and
 * then resolveToolLabel for tools that have no dedicated branch. All the text helpers share
 * normalizeText, which collapses whitespace and returns null for blank input. The object holds no
 * state, so calls can be made in any order.
 */
package com.baidu.dumate.conversation.ui.dialog.timeline

import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ToolClassifier
import tool.render.CommonToolRenderer
import tool.render.ToolRegistry

/**
 * 时间线步骤文本格式化工具。
 *
 * 将 Part 列表转换为 TimelineStep 列表，负责文本清洗、标题提取、
 * 字段拆分等纯函数逻辑。
 */
object TimelineFormatter {

    fun buildTimelineItems(
        parts: List<Part>,
        thinkingText: String?,
        isFinished: Boolean,
        hidePartialSteps: Boolean,
        hideTokenizerStatus: Boolean,
    ): List<TimelineStep> {
        // Text parts are always dropped, status parts only when hideTokenizerStatus is set, and so
        // are any parts ToolClassifier.isBlankPart flags.
        val effectiveParts = parts
            .filterNot { it is Part.TextPart }
            .filterNot { part -> hideTokenizerStatus && part is Part.StatusPart }
            .filterNot { ToolClassifier.isBlankPart(it) }
        val items = mutableListOf<TimelineStep>()
        // Reasoning and status steps share this one counter, so they number as a single sequence,
        // while step-start, step-finish and sandbox steps each count separately; tool steps carry
        // no index.
        var cotIndex = 0
        var stepIndex = 0
        var sandboxIndex = 0
        var finishIndex = 0
        val hasReasoningPart = effectiveParts.any { it is Part.ReasoningPart }

        // 若没有 ReasoningPart 但有思考文本，从 thinkingText 注入一个推理步骤
        if (!hasReasoningPart && !thinkingText.isNullOrEmpty()) {
            val cleaned = cleanThinkingText(thinkingText)
            items.add(
                TimelineStep.ReasoningStep(
                    title = extractTitle(thinkingText).orEmpty(),
                    subtitle = null,
                    index = cotIndex++,
                    detailText = cleaned
                )
            )
        }

        effectiveParts.forEach { part ->
            when (part) {
                is Part.ReasoningPart -> {
                    // A non-blank summary wins for the title, but the detail is always built from
                    // the full text.
                    val sourceText = part.summary?.trim()?.takeIf { it.isNotEmpty() }
                        ?: part.text
                    items.add(
                        TimelineStep.ReasoningStep(
                            title = extractTitle(sourceText).orEmpty(),
                            subtitle = null,
                            index = cotIndex++,
                            detailText = cleanThinkingText(part.text)
                        )
                    )
                }
                is Part.StatusPart -> {
                    // An empty description gives an empty title, which lets hidePartialSteps strip
                    // this step when it ends the list.
                    items.add(
                        TimelineStep.ReasoningStep(
                            title = part.description.takeIf { it.isNotEmpty() } ?: "",
                            subtitle = null,
                            index = cotIndex++
                        )
                    )
                }
                is Part.ToolPart -> {
                    val (label, arrow, extra) = splitStepTexts(part)
                    items.add(
                        TimelineStep.ToolStep(
                            iconRes = iconForTool(part.toolName),
                            title = label,
                            subtitle = arrow,
                            trailing = extra,
                            canOpenDetail = hasExpandableContent(part),
                            originalPart = part
                        )
                    )
                }
                is Part.StepStartPart -> {
                    items.add(
                        TimelineStep.StepStartStep(
                            text = "",
                            index = stepIndex++
                        )
                    )
                }
                is Part.StepFinishPart -> {
                    items.add(
                        TimelineStep.StepFinishStep(
                            title = "",
                            subtitle = part.reason.takeIf { it.isNotEmpty() },
                            index = finishIndex++
                        )
                    )
                }
                is Part.SandboxStatusPart -> {
                    items.add(
                        TimelineStep.SandboxStep(
                            title = part.message.takeIf { it.isNotEmpty() } ?: part.status,
                            subtitle = null,
                            index = sandboxIndex++
                        )
                    )
                }
                else -> {
                    // Builds a placeholder GenericTool that keeps only the unknown part's id and
                    // messageID, with detail opening disabled.
                    items.add(
                        TimelineStep.ToolStep(
                            iconRes = R.drawable.ic_step_normal,
                            title = "未支持的步骤",
                            subtitle = null,
                            canOpenDetail = false,
                            originalPart = Part.ToolPart.GenericTool(
                                id = part.id,
                                messageID = part.messageID,
                                toolName = "",
                                callID = "",
                                status = Part.ToolStatus.COMPLETED,
                                title = "",
                                time = null,
                                errorMessage = null,
                                output = ""
                            )
                        )
                    )
                }
            }
        }

        if (hidePartialSteps) {
            // Pops from the end while the last step is a completion marker or a reasoning step
            // with an empty title. It stops at the first other step or an empty list, so [Tool,
            // Reasoning("")] becomes [Tool].
            while (
                items.lastOrNull() is TimelineStep.CompletionStep ||
                (items.lastOrNull() as? TimelineStep.ReasoningStep)
                    ?.title == ""
            ) {
                items.removeAt(items.lastIndex)
            }
        } else if (isFinished && items.isNotEmpty()) {
            items.add(
                TimelineStep.CompletionStep
            )
        }
        return items
    }

    /**
     * Returns (label, subtitle, trailing). Only web search fills trailing, with its result count,
     * so 3 results give "3".
     */
    fun splitStepTexts(part: Part.ToolPart): Triple<String, String?, String?> {
        if (part is Part.ToolPart.WebSearchTool) {
            val secondary = if (part.results.isNotEmpty()) "${part.results.size}" else null
            val (primary, arrow) = splitLabelAndValue(part.title)
            // A title of "Search: kotlin" gives ("Search", "kotlin"). A title with no colon keeps
            // the whole title as the label and falls back to the query, or to null if the query is
            // empty.
            return Triple(primary ?: "", arrow ?: part.query.takeIf { it.isNotEmpty() }, secondary)
        }
        val (primary, arrow) = resolveDetailLabels(part)
        return Triple(primary, arrow, null)
    }

    /**
     * Returns (label, subtitle). For most tools here the label is empty and the subtitle names the
     * target, falling back to the normalized title.
     */
    fun resolveDetailLabels(part: Part.ToolPart): Pair<String, String?> {
        val base = normalizeText(part.title)
        return when (part) {
            is Part.ToolPart.ReadTool -> "" to (extractFileName(part.filePath) ?: base)
            is Part.ToolPart.WriteTool -> "" to (extractFileName(part.filePath) ?: base)
            is Part.ToolPart.EditTool -> "" to (extractFileName(part.filePath) ?: base)
            is Part.ToolPart.GlobTool -> {
                val value = extractFileName(part.pattern)
                    ?: extractFileName(part.path)
                    ?: base
                "" to value
            }
            is Part.ToolPart.GrepTool -> {
                val value = extractFileName(part.path)
                    ?: extractFileName(part.include)
                    ?: extractFileName(part.pattern)
                    ?: base
                "" to value
            }
            is Part.ToolPart.BashTool -> {
                val arrow = normalizeText(part.description)
                "" to (arrow ?: base)
            }
            is Part.ToolPart.TaskTool -> {
                // The subagent type becomes the label, and the description becomes the subtitle.
                val primary = normalizeText(part.subagentType) ?: ""
                val arrow = normalizeText(part.description)
                primary to (arrow ?: base)
            }
            is Part.ToolPart.SkillTool -> "" to (normalizeText(part.name) ?: base)
            is Part.ToolPart.TodoWriteTool -> {
                val arrow = normalizeText(part.inputDescription)
                // There is no title fallback here; when the description, next action and result
                // are all blank, the subtitle is null.
                val resolved = if (arrow != null && arrow != "") arrow
                    else normalizeText(part.progressNextAction)
                    ?: normalizeText(part.progressResult)
                "" to resolved
            }
            is Part.ToolPart.QuestionTool -> {
                // Shows only the question count and ignores the title, so an empty list gives a
                // null subtitle.
                val extra = part.questions.size.takeIf { it > 0 }?.toString()
                "" to extra
            }
            is Part.ToolPart.WebFetchTool -> {
                val value = normalizeText(part.url)
                "" to (value ?: base)
            }
            else -> resolveToolLabel(part, base)
        }
    }

    /**
     * Matches on the lowercased, trimmed tool name; fallback is the normalized title passed in
     * from resolveDetailLabels.
     */
    fun resolveToolLabel(part: Part.ToolPart, fallback: String?): Pair<String, String?> {
        val inputName = (part as? Part.ToolPart.GenericTool)?.inputName
        // inputName exists only on GenericTool; for other types it becomes "", which normalizes to
        // null.
        val inputNameValue = normalizeText(inputName ?: "")
        val inputDescriptionValue = normalizeText(part.inputDescription)
        return when (part.toolName.lowercase().trim()) {
            "plugin" ->
                "加载专家套件" to (inputNameValue ?: fallback)
            "dumate-find-skill" ->
                "" to (inputNameValue ?: fallback)
            "" ->
                "" to (inputNameValue ?: fallback?.let { splitLabelAndValue(it).second })
            "memory_write" ->
                "" to null
            "memory_search" ->
                "" to (inputDescriptionValue ?: fallback)
            "search" ->
                "" to fallback
            "screenshot" ->
                "" to fallback
            "get_location" ->
                "获取用户位置" to fallback
            "date_calc" ->
                "" to null
            "requirementread" ->
                "" to null
            "compaction" ->
                "整理对话上下文" to null
            "list", "list_files", "" ->
                "" to fallback
            "scheduler_create_job" ->
                "创建定时任务" to (inputNameValue ?: fallback)
            "scheduler_action" ->
                "正在执行定时任务操作" to null
            else -> {
                // A tool named in CommonToolRenderer shows its GenericTool file count, so 2 files
                // give "2". Any other part type counts 0, which gives a null subtitle.
                if (CommonToolRenderer.toolNames().contains(part.toolName.lowercase().trim())) {
                    val count = (part as? Part.ToolPart.GenericTool)?.files?.size ?: 0
                    "" to (if (count > 0) "$count" else null)
                } else {
                    // A name that matches nothing takes its label from ToolRegistry.describe and
                    // has no subtitle.
                    ToolRegistry.describe(part) to null
                }
            }
        }
    }

    /**
     * The match is exact and case-sensitive, unlike resolveToolLabel, so "Read" gets the normal
     * icon.
     */
    fun iconForTool(toolName: String): Int =
        when (toolName) {
            "read" -> R.drawable.ic_step_read
            "todowrite", "todoread" -> R.drawable.ic_step_todo
            "memory_search" -> R.drawable.ic_step_memory
            "websearch", "webfetch" -> R.drawable.ic_step_browser
            else -> R.drawable.ic_step_normal
        }

    /**
     * This result becomes canOpenDetail; only to-do, web search and bash parts with content can
     * open a detail view.
     */
    fun hasExpandableContent(part: Part.ToolPart): Boolean {
        return when (part) {
            is Part.ToolPart.TodoWriteTool -> part.todos.isNotEmpty() || part.inputJson.isNotEmpty()
            is Part.ToolPart.WebSearchTool -> part.results.isNotEmpty()
            is Part.ToolPart.BashTool -> part.command.isNotEmpty() || part.output.isNotEmpty()
            else -> false
        }
    }

    fun extractFileName(value: String): String? {
        val text = normalizeText(value)?.trim(*charArrayOf())?.takeIf { it.isNotEmpty() } ?: return null
        // Both separators are handled in sequence, so "a/b\\c.kt" first becomes "b\\c.kt" and then
        // "c.kt".
        return if (text.contains('/') || text.contains('\\')) {
            text.trimEnd(*charArrayOf())
                .substringAfterLast('/')
                .substringAfterLast('\\')
                .takeIf { it.isNotEmpty() }
                ?: text
        } else {
            text
        }
    }

    fun cleanThinkingText(text: String): String? {
        // The ^ anchors at the start of the whole string, so only a leading prefix is removed:
        // "Thinking - plan\r\n" becomes "plan".
        val cleaned = text
            .replace("\r\n", "\n")
            .replace("^thinking[:\\s-]*".toRegex(RegexOption.IGNORE_CASE), "")
            .trim()
        // Returns null when nothing is left, so the step carries no detail text.
        return cleaned.takeIf { it.isNotEmpty() }
    }

    fun extractTitle(text: String): String? {
        // Blank input returns null straight away.
        val normalized = normalizeText(text) ?: return null
        // Takes the first non-blank line. A "\r" left by "\r\n" is whitespace and is trimmed away
        // by normalizeText.
        val firstLine = "\\n".toRegex()
            .split(text)
            .mapNotNull { normalizeText(it) }
            .firstOrNull()
            ?: normalized
        // "Thinking: plan the edit\nmore" gives "plan the edit"; a line that is only the prefix
        // gives null.
        return normalizeText(firstLine.replace("^thinking[:\\s-]*".toRegex(RegexOption.IGNORE_CASE), ""))
    }

    fun splitLabelAndValue(value: String): Pair<String?, String?> {
        val raw = value.trim()
        if (raw.isEmpty()) return null to null
        // Splits at the first ASCII or full-width colon, so "a:b:c" gives ("a", "b:c").
        val index = raw.indexOfFirst { it == ':' || it == '：' }
        if (index < 0) return raw to null
        // Either side may be null when blank, so ":x" gives (null, "x") and "x:" gives ("x",
        // null).
        return raw.substring(0, index).trim().takeIf { it.isNotEmpty() } to raw.substring(index + 1)
            .trim()
            .takeIf { it.isNotEmpty() }
    }

    fun normalizeText(value: String): String? {
        // Any run of whitespace, including newlines and tabs, becomes one space, so " a \n\t b "
        // gives "a b".
        val normalized = value.replace("\\s+".toRegex(), " ").trim()
        return normalized.takeIf { it.isNotEmpty() }
    }
}
