/*
 * Models one message's content as a sealed hierarchy of parts, each tied to its message by
 * messageID, so a `when` over Part or ToolPart must cover every subclass. Tool calls share the
 * ToolPart base, whose common accessors (status, title, output, inputDescription) let tool parts
 * be handled uniformly while each subclass keeps its own fields. Several properties are computed
 * on each read from stored fields, for example joined output text and card or image flags, so they
 * always match the current data. The two status enums turn raw strings into enum values
 * case-insensitively and fall back to a default on unknown or null input.
 */
package com.baidu.dumate.conversation.model.domain

sealed class Part {
    abstract val id: String
    abstract val messageID: String
    /**
     * Read-only alias of messageID, computed on each read, so both spellings always return the
     * same value and nothing is stored twice.
     */
    val messageId: String get() = messageID

    /**
     * Every field but id and messageID has a default, so a text part can be built with just those
     * two; photoMath stays null unless the part carries photo-math progress.
     */
    data class TextPart(
        override val id: String,
        override val messageID: String,
        val text: String = "",
        val isSynthetic: Boolean = false,
        val isCompleted: Boolean = false,
        val time: TimeRange? = null,
        val photoMath: PhotoMathMeta? = null,
        val metadata: String? = null
    ) : Part()

    /**
     * summary and time are nullable and default to null, so a reasoning part may have neither.
     */
    data class ReasoningPart(
        override val id: String,
        override val messageID: String,
        val text: String = "",
        val summary: String? = null,
        val time: TimeRange? = null
    ) : Part()

    /**
     * Each subclass fixes its tool name as a constant, except GenericTool, which takes the name from
     * its data. Output and inputDescription are "" unless a subclass overrides them.
     */
    sealed class ToolPart : Part() {
        abstract val callID: String
        /**
         * callId, outputText and displayTitle are getters over callID, output and title, so a
         * subclass override of output is also what outputText returns.
         */
        val callId: String get() = callID
        val outputText: String get() = output
        val displayTitle: String get() = title
        /**
         * Null means the tool part has no error message.
         */
        abstract val errorMessage: String?
        open val inputDescription: String get() = ""
        /**
         * Kept as a parsed ToolStatus; raw strings go through ToolStatus.parse, which never
         * returns null.
         */
        abstract val status: ToolStatus
        open val output: String get() = ""
        abstract val time: TimeRange?
        abstract val title: String

        // Name of the tool this part represents.
        abstract val toolName: String

        /**
         * GenericTool carries whatever tool name it is given, so it can hold tools that have no
         * dedicated subclass.
         */
        data class GenericTool(
            override val id: String,
            override val messageID: String,
            override val toolName: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            override val output: String = "",
            val files: List<FileItem> = emptyList(),
            val inputName: String = "",
            override val inputDescription: String = ""
        ) : ToolPart()

        data class TodoWriteTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val todos: List<TodoItem>,
            val progressNextAction: String,
            val progressResult: String,
            val inputJson: String,
            override val inputDescription: String
        ) : ToolPart() {
            override val output: String
                get() = todos.joinToString("\n") { todo ->
                    "[${todo.status}] ${todo.content}"
                }

            override val toolName: String get() = "todowrite"
        }

        /**
         * Bash output is stored directly, while inputDescription is taken from description instead
         * of a separate parameter.
         */
        data class BashTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val command: String,
            val description: String,
            val exit: Int?,
            override val output: String,
            val truncated: Boolean
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            /**
             * Null when no exit code is set.
             */
            val exitCode: Int? get() = exit
            override val inputDescription: String get() = description
            override val toolName: String get() = "bash"
        }

        /**
         * output is not overridden, so an edit part reports "" as output; the change itself lives
         * in oldString and newString.
         */
        data class EditTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val filePath: String,
            val oldString: String,
            val newString: String,
            val truncated: Boolean,
            override val inputDescription: String
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            override val toolName: String get() = "edit"
        }

        /**
         * count is a plain Int, not nullable, unlike the count in WebSearchTool.
         */
        data class GlobTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val pattern: String,
            val path: String,
            val count: Int,
            override val output: String,
            val truncated: Boolean,
            override val inputDescription: String
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            override val toolName: String get() = "glob"
        }

        /**
         * matches is stored next to output, so code reading only the text can still use the match
         * number.
         */
        data class GrepTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val pattern: String,
            val path: String,
            val include: String,
            val matches: Int,
            override val output: String,
            val truncated: Boolean,
            override val inputDescription: String
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            override val toolName: String get() = "grep"
        }

        /**
         * output is not overridden, so it is ""; the content is in questions and answers.
         */
        data class QuestionTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val questions: List<QuestionItem>,
            val answers: List<List<String>>,
            override val inputDescription: String
        ) : ToolPart() {
            override val toolName: String get() = "question"
        }

        /**
         * offset and limit are nullable, so null stands for "not given" rather than zero.
         */
        data class ReadTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val filePath: String,
            val offset: Int?,
            val limit: Int?,
            val preview: String,
            val truncated: Boolean,
            override val inputDescription: String
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            /**
             * The read preview serves as output, so generic code reading outputText gets the
             * preview.
             */
            override val output: String get() = preview
            override val toolName: String get() = "read"
        }

        /**
         * Fields are kept exactly as given.
         */
        data class SkillTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val name: String,
            val dir: String,
            override val output: String,
            val truncated: Boolean,
            override val inputDescription: String
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            override val toolName: String get() = "skill"
        }

        /**
         * As in BashTool, inputDescription is derived from description.
         */
        data class TaskTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val description: String,
            val prompt: String,
            val subagentType: String,
            override val output: String
        ) : ToolPart() {
            /**
             * Reads description on each access, so both always agree.
             */
            override val inputDescription: String get() = description
            override val toolName: String get() = "task"
        }

        /**
         * format is kept as a raw string, with no parsing.
         */
        data class WebFetchTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val url: String,
            val format: String,
            val truncated: Boolean,
            override val output: String,
            override val inputDescription: String
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            override val toolName: String get() = "webfetch"
        }

        /**
         * Holds both parsed results and rawOutput; output below picks one of them.
         */
        data class WebSearchTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val query: String,
            val count: Int?,
            val results: List<WebSearchResultItem>,
            val upstream: String,
            val rawOutput: String,
            override val inputDescription: String
        ) : ToolPart() {
            /**
             * Uses the formatted results when there are any and rawOutput otherwise. rawOutput is
             * never shown next to results.
             */
            override val output: String
                get() = if (results.isNotEmpty()) {
                    results.joinToString("\n") { item ->
                        val suffix = if (item.snippet.isBlank()) "" else " - ${item.snippet}"
                        "${item.title} (${item.url})$suffix"
                    }
                } else {
                    rawOutput
                }

            override val toolName: String get() = "websearch"

            /**
             * Exact, case-sensitive match on upstream; any other value, including "", gives false.
             */
            val isAiAssistant: Boolean get() = upstream == "ai_assistant"
        }

        data class WriteTool(
            override val id: String,
            override val messageID: String,
            override val callID: String,
            override val status: ToolStatus,
            override val title: String,
            override val time: TimeRange?,
            override val errorMessage: String?,
            val filePath: String,
            val contentPreview: String,
            val truncated: Boolean,
            override val inputDescription: String
        ) : ToolPart() {
            val isTruncated: Boolean get() = truncated
            /**
             * As in ReadTool, the content preview serves as output.
             */
            override val output: String get() = contentPreview
            override val toolName: String get() = "write"
        }
    }

    /**
     * The image list may be empty; the type does not require at least one item.
     */
    data class ImagesPart(
        override val id: String,
        override val messageID: String,
        val images: List<ImageItem>
    ) : Part()

    data class VideosPart(
        override val id: String,
        override val messageID: String,
        val videos: List<VideoItem>
    ) : Part()

    data class FilePart(
        override val id: String,
        override val messageID: String,
        val mime: String,
        val filename: String,
        val url: String,
        val preview: String
    ) : Part()

    /**
     * FileExportPart and FileImportPart have the same shape and are told apart only by type.
     */
    data class FileExportPart(
        override val id: String,
        override val messageID: String,
        val files: List<FileItem>
    ) : Part()

    data class FileImportPart(
        override val id: String,
        override val messageID: String,
        val files: List<FileItem>
    ) : Part()

    data class HtmlPart(
        override val id: String,
        override val messageID: String,
        val text: String,
        val status: String,
        val filename: String
    ) : Part()

    /**
     * visibility is a nullable raw string here, while QuotePart uses a non-null string with a
     * default.
     */
    data class FollowUpPart(
        override val id: String,
        override val messageID: String,
        val sessionID: String,
        val visibility: String?,
        val items: List<FollowUpItem>
    ) : Part()

    /**
     * When not given, quotes default to an empty list and visibility to "both".
     */
    data class QuotePart(
        override val id: String,
        override val messageID: String,
        val quotes: List<QuoteItem> = emptyList(),
        val visibility: String = "both"
    ) : Part()

    data class StepStartPart(
        override val id: String,
        override val messageID: String
    ) : Part()

    data class StepFinishPart(
        override val id: String,
        override val messageID: String,
        val reason: String
    ) : Part()

    data class AgentPart(
        override val id: String,
        override val messageID: String,
        val name: String,
        val source: SourceText?
    ) : Part()

    data class CompactionPart(
        override val id: String,
        override val messageID: String,
        val auto: Boolean,
        val overflow: Boolean
    ) : Part()

    /**
     * Holds a part type as a raw string with its raw JSON, so the payload is kept as text rather
     * than parsed fields.
     */
    data class CommonPart(
        override val id: String,
        override val messageID: String,
        val type: String,
        val rawJson: String
    ) : Part()

    /**
     * cardType and status are raw strings; the flags below compare them to fixed literals, so a
     * case or spelling difference makes them false.
     */
    data class CardPart(
        override val id: String,
        override val messageID: String,
        val cardType: String,
        val status: String,
        val sandboxId: String?,
        val rateLimit: RateLimitData?,
        val description: String?,
        val guideToDesktopData: GuideToDesktopData?,
        val visibility: String?,
        val version: Int?,
        val rawPayload: String
    ) : Part() {
        data class RateLimitData(
            val code: String,
            val id: String,
            val state: String,
        )

        data class GuideToDesktopData(
            val copyId: String? = null,
            val guideType: String? = null
        )

        // Both conditions are needed: a browser-takeover card with any status other than "loading"
        // gives false.
        val isBrowserTakeover: Boolean get() = cardType == "browser-takeover" && status == "loading"
        val isGuideToDesktop: Boolean get() = cardType == "guide-to-desktop"
        // Needs a guide-to-desktop card, visibility exactly "frontend", and a description with
        // non-blank text. A null or whitespace-only description gives false even when the other
        // two hold.
        val isFrontendGuide: Boolean
            get() = isGuideToDesktop && visibility == "frontend" && !description.isNullOrBlank()

        val isIabPrompt: Boolean get() = cardType == "iab-prompt"
        // guide and stateData just return guideToDesktopData and rateLimit under other names.
        val guide: GuideToDesktopData? get() = guideToDesktopData
        val stateData: RateLimitData? get() = rateLimit

        companion object
    }

    data class DeepThinkGuidePart(
        override val id: String,
        override val messageID: String,
        val sessionID: String,
        val visibility: String?,
        val text: String,
        val copyId: String?,
        val autoSendQuery: String?
    ) : Part()

    data class McpAppPart(
        override val id: String,
        override val messageID: String,
        val source: String,
        val name: String,
        val url: String,
        val editUrl: String,
        val visibility: String,
        val createdAt: Long
    ) : Part()

    data class StatusPart(
        override val id: String,
        override val messageID: String,
        val phase: String,
        val description: String,
        val visibility: String?
    ) : Part()

    data class AsyncSubagentTasksPart(
        override val id: String,
        override val messageID: String,
        val tasks: List<SubagentTask>
    ) : Part()

    /**
     * Not a Part subclass: it has no messageID and only appears inside
     * AsyncSubagentTasksPart.tasks.
     */
    data class SubagentTask(
        val id: String,
        val title: String,
        val sessionId: String,
        val status: String,
        val errorMessage: String?
    )

    data class SandboxStatusPart(
        override val id: String,
        override val messageID: String,
        val status: String,
        val message: String
    ) : Part()

    /**
     * statusRaw keeps the original string next to the parsed status, so a value that parsed to
     * UNKNOWN is still available.
     */
    data class PhotoMathMeta(
        val index: Int?,
        val total: Int?,
        val status: PhotoMathStatus,
        val statusRaw: String,
        val errorCode: String?,
        val error: String?
    ) {
        val isIndexValid: Boolean
            get() {
                // Copying the nullable properties into locals allows the smart cast to non-null in
                // the range check.
                val idx = index
                val total = total
                // True only when both are set and 0 <= index < total. For example, index 2 with
                // total 3 gives true, index 3 with total 3 gives false, and total 0 rejects every
                // index.
                return idx != null && total != null && idx in 0 until total
            }
    }

    enum class PhotoMathStatus {
        QUEUED,
        RETRIEVING,
        SOLVING,
        COMPLETED,
        ERROR,
        CANCELLED,
        UNKNOWN;

        /**
         * COMPLETED, ERROR and CANCELLED count as terminal; QUEUED, RETRIEVING, SOLVING and
         * UNKNOWN do not.
         */
        val isTerminal: Boolean
            get() = this == COMPLETED || this == ERROR || this == CANCELLED

        companion object {
            /**
             * Lowercases the input first, so "Solving" and "SOLVING" both match. Both "cancelled"
             * and "canceled" map to CANCELLED. Null or any unlisted string gives UNKNOWN.
             */
            fun parse(raw: String?): PhotoMathStatus {
                return when (raw?.lowercase()) {
                    "queued" -> QUEUED
                    "retrieving" -> RETRIEVING
                    "solving" -> SOLVING
                    "completed" -> COMPLETED
                    "error" -> ERROR
                    "cancelled", "canceled" -> CANCELLED
                    else -> UNKNOWN
                }
            }
        }
    }

    /**
     * start and end are plain Ints; the type does not check that start <= end.
     */
    data class SourceText(
        val value: String,
        val start: Int,
        val end: Int
    )

    /**
     * end is null while the range has no end time.
     */
    data class TimeRange(
        val start: Long,
        val end: Long?
    )

    enum class ToolStatus {
        PENDING,
        RUNNING,
        COMPLETED,
        ERROR;

        companion object {
            /**
             * Case-insensitive like PhotoMathStatus.parse, but there is no UNKNOWN value: null, ""
             * or an unrecognized string becomes PENDING, the same as "pending".
             */
            fun parse(raw: String?): ToolStatus {
                return when (raw?.lowercase()) {
                    "running" -> RUNNING
                    "completed" -> COMPLETED
                    "error" -> ERROR
                    "pending" -> PENDING
                    else -> PENDING
                }
            }
        }
    }

    data class ImageItem(
        val url: String,
        val alt: String,
        val title: String,
        val thumbnail: String,
        val id: String,
        val status: String
    ) {
        /**
         * Exact, case-sensitive match on "failed"; every other status counts as not failed.
         */
        val isFailed: Boolean get() = status == "failed"

        // Prefers the thumbnail and falls back to the full image URL.
        val displayUrl: String get() = thumbnail.ifEmpty { url }

        /**
         * True only for a non-failed item whose thumbnail and url are both empty.
         */
        val isPlaceholder: Boolean get() = !isFailed && displayUrl.isEmpty()

        /**
         * For a non-failed item, exactly one of isPlaceholder and hasDisplayUrl is true; for a
         * failed item both are false.
         */
        val hasDisplayUrl: Boolean get() = !isFailed && displayUrl.isNotEmpty()

        companion object
    }

    data class VideoItem(
        val url: String,
        val alt: String,
        val title: String,
        val hoverImage: String
    )

    data class WebSearchResultItem(
        val title: String,
        val url: String,
        val snippet: String,
        val icon: String
    )

    data class TodoItem(
        val content: String,
        val status: String,
        val priority: String
    )

    data class QuestionItem(
        val header: String,
        val question: String,
        val isMultiple: Boolean,
        val options: List<QuestionOption>,
        val isCustom: Boolean
    )

    data class QuestionOption(
        val label: String,
        val description: String
    )

    /**
     * Only filename is required; path and suffix default to "".
     */
    data class FileItem(
        val filename: String,
        val path: String = "",
        val suffix: String = ""
    )

    /**
     * id is nullable, while query and rank are always set.
     */
    data class FollowUpItem(
        val id: String?,
        val query: String,
        val followUpType: FollowUpType,
        val rank: Int
    )

    enum class FollowUpType {
        EXTEND_CONVERSATION,
        DRIVE_ACTION
    }

    /**
     * The ID fields are nullable, so a quote may have no source message or part.
     */
    data class QuoteItem(
        val text: String,
        val sourceMessageID: String?,
        val sourcePartID: String?,
        val sourceRole: String?
    ) {
        /**
         * sourceMessageId and sourcePartId are getters over the ID-suffixed fields, the same
         * pattern as messageId on Part.
         */
        val sourceMessageId: String? get() = sourceMessageID
        val sourcePartId: String? get() = sourcePartID
    }
}
