/*
 * Turns a conversation's domain messages into the single assistant block the UI renders.
 * buildState flattens every message's parts and hands them to groupParts, which splits them into
 * runs of step parts and standalone text, media and card groups. Each group becomes a ReplyBlock,
 * and a photo-solve block may be appended after them. The list then passes through ordered fix-up
 * stages: step auto-completion, text readiness, trailing attachments, sandbox statuses and finally
 * the rate-limit card. Each stage reads the previous stage's output, so the order decides which
 * block ends up last and receives the later attachments.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role

/**
 * Domain → Presentation 映射。纯函数，status 参数由调用方传入。
 *
 * ## 处理流程
 *
 * buildState 将 Part 列表转换为 [ReplyBlock] 列表：
 *
 * 1. **分段分组**（[groupParts]）：将连续的 reasoning / tool / status part 聚合为
 *    [SegmentGroup.StepsGroup]，其余结构化类型独立为各自 group。
 *
 * 2. **转换内容**：TextPart / HtmlPart → 文字块；ImagesPart / VideosPart → 媒体块；
 *    CardPart → 卡片块；StepsGroup → 步骤渲染单元。拍照解题的文字 part 汇总为单独的块。
 *
 * 3. **边界修正**：
 *    - 步骤未完成但被后面的内容跟随 → 自动完成。
 *    - 文字块之后仍有图片未就绪的块 → 该文字块标记为 allImagesReady。
 *
 * 4. **尾随内容**：非 running 时，FileItem / McpAppPart 挂到最后一个内容块上（或产出独立块）。
 *
 * 5. **状态合并**：SandboxStatusPart 合并到最后一个 [ReplyBlock]。
 *
 * 6. **终端元素**：CardPart（状态型）合并到最后一个 [ReplyBlock]。
 *
 * @see groupParts
 */
object ConversationMapper {

    /**
     * 主入口：将消息列表 + 执行状态转换为 UI 状态 [ReplyBlock]。
     *
     * 处理流程详见 [ConversationMapper]。
     */
    fun buildState(
        messages: List<MessageInfo>,
        running: Boolean,
        preparing: Boolean,
        modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo,
        statusLoading: Boolean,
        userRequestId: String,
        userQuery: String,
        guideToDesktopEnabled: Boolean,
        hasDoneStatusPart: Boolean,
    ): ConversationBlock.AssistantBlock {
        // Parts stay in message order, so every lastOrNull lookup below picks the latest matching
        // part across all messages.
        val allParts = messages.flatMap { it.parts }
        // Only the newest follow-up part supplies follow-up items and the follow-up id, and
        // earlier follow-up parts are ignored.
        val followUpPart = allParts.filterIsInstance<Part.FollowUpPart>().lastOrNull()
        val deepThinkGuidePart = allParts.filterIsInstance<Part.DeepThinkGuidePart>().lastOrNull()
        // Only resolve the guide card when enabled; otherwise leave it null so the UI skips
        // rendering. Scoped to the latest assistant message.
        val guideCard = if (guideToDesktopEnabled) {
            // The guide card is searched for only in the latest assistant message, taking its last
            // CardPart with isGuideToDesktop; when there is none the guidance fields stay null.
            messages.lastOrNull { it.role == Role.ASSISTANT }
                ?.parts?.filterIsInstance<Part.CardPart>()?.lastOrNull { it.isGuideToDesktop }
        } else {
            null
        }
        // Photo-math text parts with a valid index are kept out of normal grouping and rendered
        // together in one photo-solve block.
        val indexedPhotoTextParts = allParts.filterIsInstance<Part.TextPart>()
            .filter { it.photoMath?.isIndexValid == true }
        val groups = if (indexedPhotoTextParts.isNotEmpty()) {
            // Removes exactly the parts selected above, so they are not rendered a second time as
            // plain text blocks.
            val filtered = allParts.filterNot { it is Part.TextPart && it.photoMath?.isIndexValid == true }
            groupParts(filtered)
        } else {
            groupParts(allParts)
        }
        // groupParts ignores sandbox statuses, so they are collected here across all messages and
        // attached near the end.
        val sandboxStatusParts = allParts.filterIsInstance<Part.SandboxStatusPart>()

        // fileItems + appCards are matched to the final response (after the last text/html). They
        // go to the last content ReplyBlock so they appear anchored to the reply they belong to —
        // not at the very bottom of the conversation after any trailing interactive cards. When no
        // content ReplyBlock exists, fall back to a dedicated tail block.
        val trailingFileItems = allParts.filterIsInstance<Part.FileExportPart>().flatMap { it.files }
        // Keeps the first file for each trimmed path; for example, paths "a.txt", " a.txt", "" and
        // "" leave the first "a.txt" and both blank entries.
        val dedupedTrailingFileItems = dedupeFileExportItems(trailingFileItems)
        // App cards are not deduplicated; every McpAppPart is kept in stream order.
        val trailingAppCards = allParts.filterIsInstance<Part.McpAppPart>()

        // Taken from all StatusParts regardless of grouping, skipping any with an empty
        // description.
        val statusDescription = allParts.filterIsInstance<Part.StatusPart>()
            .lastOrNull { it.description.isNotEmpty() }?.description
        // Last CardPart with rate-limit data across all messages. It is attached to the final block
        // at the end.
        val terminalCard = allParts.filterIsInstance<Part.CardPart>().lastOrNull { it.rateLimit != null }

        // Blocks are appended in group order, and items.size at creation time is the fallback
        // index buildItemId uses when a group has no parts.
        val items = mutableListOf<ReplyBlock>()

        groups.forEach { group ->
            when (group) {
                is SegmentGroup.StepsGroup -> {
                    // The title is computed from the whole run of parts in this group, so one
                    // block summarises all of its consecutive steps.
                    val title = ToolClassifier.summarizeProgress(group.parts)
                    // Only the last StatusPart inside this group counts; its phase "done"
                    // completes the group outright, and its non-empty description becomes the
                    // status label.
                    val lastStatus = group.parts.filterIsInstance<Part.StatusPart>().lastOrNull()
                    // While running, only the last steps group may still be in progress.
                    val isStepsCompleted = lastStatus?.phase == "done" ||
                        (if (running || hasDoneStatusPart) {
                            // Identity comparison against the last StepsGroup in the full list;
                            // for example, with groups [S0, text, S1] while running, S0 is
                            // completed and S1 only if its last status is "done". When neither
                            // running nor hasDoneStatusPart is set, every steps group is
                            // completed.
                            group !== groups.lastOrNull { it is SegmentGroup.StepsGroup }
                        } else {
                            true
                        })
                    // The block id is "steps:" plus the messageId and id of the group's first
                    // part, which keeps it stable while later parts stream into the same run.
                    items.add(
                        ReplyBlock(
                            id = buildItemId("steps", group.parts, items.size),
                            title = title,
                            reasoningParts = group.parts.filterIsInstance<Part.ReasoningPart>(),
                            toolParts = group.parts.filterIsInstance<Part.ToolPart>(),
                            stepParts = group.parts,
                            isStepsCompleted = isStepsCompleted,
                            mainText = null,
                            htmlContent = null,
                            fileExports = emptyList(),
                            segment = group.segment,
                            mode = group.mode,
                            clarifications = collectClarifications(group.parts),
                            statusLabel = lastStatus?.description?.takeIf { it.isNotEmpty() },
                        )
                    )
                }
                is SegmentGroup.TextGroup -> {
                    // groupParts puts a single part in each TextGroup, so the joins below only
                    // combine text when a group carries several parts.
                    val textParts = group.parts.filterIsInstance<Part.TextPart>()
                    val htmlParts = group.parts.filterIsInstance<Part.HtmlPart>()
                    // An empty joined string becomes null, and a group whose text and HTML are
                    // both empty produces no block at all.
                    val mainText = textParts.joinToString("\n\n") { it.text }.takeIf { it.isNotEmpty() }
                    val htmlContent = htmlParts.joinToString("\n\n") { it.text }.takeIf { it.isNotEmpty() }
                    // all() is true for an empty list, so a text-only group is always
                    // HTML-completed. HTML counts as complete when every part's status is
                    // "generated", or once not running.
                    val isHtmlCompleted = htmlParts.all { it.status == "generated" } || !running
                    // Uses the last non-blank filename; stays null when all are blank.
                    val htmlName = htmlParts.map { it.filename }.lastOrNull { it.isNotBlank() }
                    // For example, a TextPart that has not yet received any text is skipped here
                    // rather than shown as an empty block.
                    if (mainText != null || htmlContent != null) {
                        // isTextCompleted is true for an HTML-only group, since all() over an
                        // empty text list is true.
                        items.add(
                            ReplyBlock(
                                id = buildItemId("text", group.parts, items.size),
                                title = "",
                                reasoningParts = emptyList(),
                                toolParts = emptyList(),
                                stepParts = emptyList(),
                                isStepsCompleted = true,
                                mainText = mainText,
                                htmlContent = htmlContent,
                                isHtmlCompleted = isHtmlCompleted,
                                htmlName = htmlName,
                                fileExports = emptyList(),
                                isTextCompleted = textParts.all { it.isCompleted },
                                segment = group.segment,
                                mode = null,
                            )
                        )
                    }
                }
                is SegmentGroup.ImagesGroup -> {
                    // An image part with no images yields no block; the id is built from the part
                    // itself, not through buildItemId.
                    if (group.part.images.isNotEmpty()) {
                        items.add(
                            ReplyBlock(
                                id = "images:${group.part.messageId}:${group.part.id}",
                                title = "",
                                reasoningParts = emptyList(),
                                toolParts = emptyList(),
                                stepParts = emptyList(),
                                isStepsCompleted = true,
                                mainText = null,
                                htmlContent = null,
                                fileExports = emptyList(),
                                images = group.part.images,
                                segment = group.segment,
                                mode = null,
                            )
                        )
                    }
                }
                is SegmentGroup.VideosGroup -> {
                    // Same rule as images: an empty video list yields no block.
                    if (group.part.videos.isNotEmpty()) {
                        items.add(
                            ReplyBlock(
                                id = "videos:${group.part.messageId}:${group.part.id}",
                                title = "",
                                reasoningParts = emptyList(),
                                toolParts = emptyList(),
                                stepParts = emptyList(),
                                isStepsCompleted = true,
                                mainText = null,
                                htmlContent = null,
                                fileExports = emptyList(),
                                videos = group.part.videos,
                                segment = group.segment,
                                mode = null,
                            )
                        )
                    }
                }
                is SegmentGroup.CardGroup -> {
                    // Only browser-takeover or IAB-prompt cards become blocks here; other
                    // CardParts reaching this branch produce nothing, and the guide and rate-limit
                    // cards are surfaced separately.
                    if (group.part.isBrowserTakeover || group.part.isIabPrompt) {
                        items.add(
                            ReplyBlock(
                                id = "card:${group.part.messageId}:${group.part.id}",
                                title = "",
                                reasoningParts = emptyList(),
                                toolParts = emptyList(),
                                stepParts = emptyList(),
                                isStepsCompleted = true,
                                mainText = null,
                                htmlContent = null,
                                fileExports = emptyList(),
                                cardPart = group.part,
                                segment = group.segment,
                                mode = null,
                            )
                        )
                    }
                }
            }
        }

        // ── PhotoSolve submission item ──
        if (indexedPhotoTextParts.isNotEmpty()) {
            // The photo-solve block always goes after every grouped block, wherever the photo
            // parts sat in the stream.
            items.add(buildPhotoSolveItem(indexedPhotoTextParts, items.size))
        }

        // 1. Auto-complete unfinished step blocks that are followed by content.
        for (i in 0 until items.lastIndex) {
            // The range stops before the last item, since each check looks at items[i + 1]; an
            // empty list has lastIndex -1 and runs no iterations. A block is completed only when
            // it is still open, passes hasOnlyCompletedSteps, and the next block reports content.
            if (!items[i].isStepsCompleted && items[i].hasOnlyCompletedSteps() && items[i + 1].hasContent()) {
                items[i] = items[i].copy(isStepsCompleted = true)
            }
        }

        // 2. Mark a text block as image-ready when a later block is still waiting for its images.
        for (i in 0 until items.lastIndex) {
            // Only text blocks that are not yet complete are considered; the pass changes only
            // index i, so later checks still see the other blocks unchanged.
            if (items[i].mainText != null && !items[i].isTextCompleted) {
                // Scans every later block, not just the next one; any single block whose
                // allImagesReady() is false is enough to mark this text complete.
                val hasPendingImages = items.subList(i + 1, items.size)
                    .any { !it.allImagesReady() }
                if (hasPendingImages) {
                    items[i] = items[i].copy(isTextCompleted = true)
                }
            }
        }

        // Append trailing fileItems + appCards to the last content ReplyBlock (if any), else as standalone
        // tail block. Only done once the reply is no longer running.
        val hasTrailingAttachments = dedupedTrailingFileItems.isNotEmpty() || trailingAppCards.isNotEmpty()
        // While running, file items and app cards are withheld completely, so they appear only
        // once the reply has finished.
        val attachedBlocks = if (!running && hasTrailingAttachments) {
            // Photo-solve, media and card blocks have mainText and htmlContent null, so only text
            // or HTML blocks can receive the attachments.
            val lastIdx = items.indexOfLast { it.mainText != null || it.htmlContent != null }
            if (lastIdx >= 0) {
                val mutable = items.toMutableList()
                // The copy replaces fileExports and appCards outright; text blocks built above
                // start with empty fileExports, so no files are dropped.
                mutable[lastIdx] = mutable[lastIdx].copy(
                    fileExports = dedupedTrailingFileItems,
                    appCards = trailingAppCards,
                )
                mutable
            } else {
                // The tail block id joins the first FileExportPart id and the first McpAppPart id,
                // which keeps it stable across rebuilds.
                val fileExportPartId = allParts.filterIsInstance<Part.FileExportPart>().firstOrNull()?.id ?: ""
                val appCardPartId = allParts.filterIsInstance<Part.McpAppPart>().firstOrNull()?.id ?: ""
                items + ReplyBlock(
                    id = "trailing:$fileExportPartId$appCardPartId",
                    title = "",
                    reasoningParts = emptyList(),
                    toolParts = emptyList(),
                    stepParts = emptyList(),
                    isStepsCompleted = true,
                    mainText = null,
                    htmlContent = null,
                    fileExports = dedupedTrailingFileItems,
                    appCards = trailingAppCards,
                )
            }
        } else {
            // Converting to a read-only list gives every branch the same List type for the stages
            // below.
            items.toList()
        }

        // Attach sandbox status to the last block (不创建独立 block，除非没有任何 block)
        val finalBlocks = if (sandboxStatusParts.isNotEmpty()) {
            if (attachedBlocks.isNotEmpty()) {
                val mutable = attachedBlocks.toMutableList()
                // Removing and re-adding the last element is equivalent to replacing it with the
                // updated copy.
                val lastItem = mutable.removeAt(mutable.lastIndex)
                mutable.add(
                    lastItem.copy(
                        sandboxStatuses = sandboxStatusParts,
                    )
                )
                mutable
            } else {
                // With no blocks at all, the statuses get a block of their own, so they are never
                // dropped.
                listOf(
                    ReplyBlock(
                        id = "sandbox:${sandboxStatusParts.firstOrNull()?.id ?: ""}",
                        title = "",
                        reasoningParts = emptyList(),
                        toolParts = emptyList(),
                        stepParts = emptyList(),
                        isStepsCompleted = true,
                        mainText = null,
                        htmlContent = null,
                        fileExports = emptyList(),
                        sandboxStatuses = sandboxStatusParts,
                    )
                )
            }
        } else {
            attachedBlocks
        }

        // Attach the terminal card to the last block, or emit it as its own block.
        val finalBlocksWithTerminalCard = if (terminalCard != null) {
            if (finalBlocks.isNotEmpty()) {
                val mutable = finalBlocks.toMutableList()
                val lastItem = mutable.removeAt(mutable.lastIndex)
                mutable.add(lastItem.copy(cardPart = terminalCard))
                mutable
            } else {
                listOf(
                    ReplyBlock(
                        id = "card:${terminalCard.id}",
                        title = "",
                        reasoningParts = emptyList(),
                        toolParts = emptyList(),
                        stepParts = emptyList(),
                        isStepsCompleted = true,
                        mainText = null,
                        htmlContent = null,
                        fileExports = emptyList(),
                        cardPart = terminalCard,
                    )
                )
            }
        } else {
            finalBlocks
        }

        // followUpItems falls back to an empty list when there is no follow-up part, while
        // followUpPartId stays null.
        return ConversationBlock.AssistantBlock(
            messages = messages,
            replyBlocks = finalBlocksWithTerminalCard,
            isRunning = running,
            isPreparing = preparing,
            statusDescription = statusDescription,
            modelThrottleInfo = modelThrottleInfo,
            throttleStatusLoaded = statusLoading,
            followUpItems = followUpPart?.items ?: emptyList(),
            followUpPartId = followUpPart?.id,
            deepThinkGuide = deepThinkGuidePart,
            guidanceText = guideCard?.description,
            guidancePartId = guideCard?.id,
            userRequestId = userRequestId,
            userQuery = userQuery,
        )
    }

    // ── Photo Solve ──

    private fun buildPhotoSolveItem(
        parts: List<Part.TextPart>,
        index: Int,
    ): ReplyBlock {
        // associateBy keeps the last part for each index and sortedBy orders them; for example,
        // parts with indices 2, 1, 2 give questions [1, 2], with the later index-2 part winning.
        val questions = parts
            .mapNotNull { it.toIndexedPhoto() }
            .associateBy { it.index }
            .values
            .sortedBy { it.index }
        // Uses the largest total any part reports; when none reports a total it falls back to the
        // number of distinct questions.
        val total = parts.mapNotNull { it.photoMath?.total }.maxOrNull() ?: questions.size
        val group = PhotoSolveGroup(total = total, questions = questions)

        // isTextCompleted is false when there are no questions, since it requires a non-empty list
        // in which every question is completed.
        return ReplyBlock(
            id = buildItemId("photo_solve", parts, index),
            title = "",
            reasoningParts = emptyList(),
            toolParts = emptyList(),
            stepParts = emptyList(),
            isStepsCompleted = true,
            mainText = null,
            htmlContent = null,
            fileExports = emptyList(),
            photoSolve = group,
            isTextCompleted = questions.isNotEmpty() && questions.all { it.isCompleted },
        )
    }

    // ── fileItems dedup ──

    /**
     * Drops later entries of [items] whose trimmed, non-blank [Part.FileItem.path] was
     * already seen. Entries with a blank `path` are always kept.
     */
    private fun dedupeFileExportItems(items: List<Part.FileItem>): List<Part.FileItem> {
        // Insertion-order result plus a set of paths already seen; blank paths never enter the
        // set.
        val seen = HashSet<String>()
        val result = ArrayList<Part.FileItem>(items.size)
        for (item in items) {
            val id = item.path.trim()
            // HashSet.add returns false for a path already present, which is what skips the
            // duplicate.
            if (id.isNotEmpty() && !seen.add(id)) continue
            result.add(item)
        }
        return result
    }

    // ── question tool clarification ──

    private fun collectClarifications(parts: List<Part>): List<ClarificationEntry> {
        val entries = mutableListOf<ClarificationEntry>()
        for (part in parts) {
            // Only QuestionTool parts contribute, and only once their status is COMPLETED;
            // questions from pending tools are not shown.
            if (part !is Part.ToolPart.QuestionTool) continue
            if (part.status != Part.ToolStatus.COMPLETED) continue
            for ((i, q) in part.questions.withIndex()) {
                // Answers are matched to questions by position, and a question with no answer at
                // that position gets an empty answer list.
                val a = part.answers.getOrNull(i) ?: emptyList()
                entries.add(ClarificationEntry(q.header, q.question, a))
            }
        }
        return entries
    }

    // ── Segmentation + grouping ──

    /**
     * 将 Part 列表按 **显示单元** 分组为 [SegmentGroup] 列表。
     *
     * - 连续的 reasoning（非空）/ tool / step / status part 缓存后聚合到同一 StepsGroup。
     * - Text/Html/Images/Videos/Card 会先结束当前 StepsGroup，再独立成 group；
     *   出现过 StepsGroup 之后的独立 group 属于 RESULT 段，之前的属于 INTENT 段。
     * - 其余 part 不参与分组。
     */
    fun groupParts(parts: List<Part>): List<SegmentGroup> {
        // The local functions below share these four variables, so their order of calls within the
        // loop determines grouping and segments.
        val groups = ArrayList<SegmentGroup>()
        val pending = ArrayList<Part>()
        var hasSteps = false
        var stepsIndex = 0

        // Each flush emits one StepsGroup with an id of the form "steps_N", with N counting from 0
        // within this call. The group always uses EXECUTION and STANDALONE, and flushing sets
        // hasSteps, so every later standalone group is RESULT.
        fun flushPending() {
            if (pending.isEmpty()) return
            groups.add(
                SegmentGroup.StepsGroup(
                    "steps_${stepsIndex++}",
                    pending.toList(),
                    Segment.EXECUTION,
                    StepGroupMode.STANDALONE,
                )
            )
            pending.clear()
            hasSteps = true
        }

        // Flushing happens before the segment is chosen, so a standalone part that directly
        // follows a steps run is already classed as RESULT.
        fun addStandalone(create: (Segment) -> SegmentGroup) {
            flushPending()
            val segment = if (hasSteps) Segment.RESULT else Segment.INTENT
            groups.add(create(segment))
        }

        // For example, [Text, Tool, Text] gives Text(INTENT), steps_0(Tool), Text(RESULT), while
        // [Reasoning, Tool, Image] gives steps_0 then Images(RESULT).
        fun addText(part: Part) {
            flushPending()
            val segment = if (hasSteps) Segment.RESULT else Segment.INTENT
            groups.add(SegmentGroup.TextGroup(listOf(part), segment))
        }

        for (part in parts) {
            when (part) {
                is Part.TextPart, is Part.HtmlPart -> addText(part)
                is Part.ImagesPart -> addStandalone { seg -> SegmentGroup.ImagesGroup(part, seg) }
                is Part.VideosPart -> addStandalone { seg -> SegmentGroup.VideosGroup(part, seg) }
                is Part.CardPart -> if (part.rateLimit == null) {
                    addStandalone { seg -> SegmentGroup.CardGroup(part, seg) }
                }
                is Part.ReasoningPart -> if (part.text.isNotEmpty()) {
                    pending.add(part)
                }
                is Part.ToolPart -> pending.add(part)
                is Part.StepStartPart, is Part.StepFinishPart -> pending.add(part)
                is Part.StatusPart -> pending.add(part)
                // Remaining parts are collected separately by buildState or not rendered.
                else -> Unit
            }
        }
        // The final flush turns a run of steps at the end of the list into its own group.
        flushPending()
        return groups
    }

    // ── Internal helpers ──

    private fun Part.TextPart.toIndexedPhoto(): PhotoSolveQuestion? {
        // Parts without photo-math metadata or without an index return null and are dropped from
        // the question list.
        val meta = photoMath ?: return null
        val idx = meta.index ?: return null
        return PhotoSolveQuestion(
            index = idx,
            partId = id,
            text = text,
            status = meta.status,
            errorCode = meta.errorCode,
            error = meta.error,
            isCompleted = isCompleted,
        )
    }

    /**
     * The id comes from the first part's messageId and id, so it stays stable as the group grows;
     * only an empty part list falls back to the positional index.
     */
    private fun buildItemId(prefix: String, parts: List<Part>, index: Int): String {
        val first = parts.firstOrNull()
        return if (first != null) "$prefix:${first.messageId}:${first.id}" else "$prefix:$index"
    }
}
