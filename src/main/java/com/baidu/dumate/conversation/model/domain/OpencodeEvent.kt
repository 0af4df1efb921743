/*
 * Typed model of the events in an opencode event stream, as a sealed hierarchy that callers can
 * branch on with an exhaustive when. Raw JSON enters through the companion parse function, which
 * hands the text to OpencodeEventParser and returns a subtype or null. PermissionUpdated adds its
 * own enum for mapping a raw permission-type string to a known kind.
 */
package com.baidu.dumate.conversation.model.domain

import app.conversation.parser.OpencodeEventParser
import com.baidu.dumate.conversation.question.domain.QuestionTiming
import org.json.JSONObject

/**
 * Because the class is sealed, a when expression over its subtypes must cover each of them, so
 * adding a subtype breaks such expressions until they handle it.
 */
sealed class OpencodeEvent {
    companion object {
        /**
         * Returns exactly what OpencodeEventParser.parseEvent gives back; the result is nullable,
         * so callers must handle a null event.
         */
        fun parse(rawJson: String): OpencodeEvent? = OpencodeEventParser.parseEvent(rawJson)
    }

    data class MessagePartUpdated(
        val sessionID: String,
        val messageID: String,
        val partID: String,
        val type: String,
        val text: String?,
        val partJson: JSONObject?,
    ) : OpencodeEvent()

    data class MessagePartDelta(
        val sessionID: String,
        val messageID: String,
        val partID: String,
        val field: String,
        val delta: String,
        val isFirstResponseToken: Boolean,
        val isFirstTextToken: Boolean,
        val isLastResponseToken: Boolean,
        val requestID: String?,
        val timing: Map<String, Long>?,
        val route: String?,
        val aiAssistantRequestID: String?,
        val modelType: String?,
        val gdId: String?,
    ) : OpencodeEvent()

    /**
     * Every field after error has a default, so a caller can build this event from the first six
     * arguments alone.
     */
    data class MessageUpdated(
        val sessionID: String,
        val messageID: String,
        val role: Role,
        val createdAt: Long,
        val completedAt: Long?,
        val error: String?,
        val costToken: Long = 0,
        val traceId: String = "",
        val query: String = "",
        val finish: String? = null,
        val mode: String? = null,
        val agent: String? = null,
    ) : OpencodeEvent()

    /**
     * The fields from options onward have defaults, so only sessionID, requestID and title are
     * required.
     */
    data class QuestionAsked(
        val sessionID: String,
        val requestID: String,
        val title: String?,
        val options: List<List<String>>? = null,
        val questions: List<Part.QuestionItem>? = null,
        val messageID: String = "",
        val callID: String = "",
        val skillName: String = "",
        val timing: QuestionTiming? = null,
        val rawJson: JSONObject? = null,
    ) : OpencodeEvent()

    /**
     * Apart from the two ids, every field is nullable, so consumers must check each value before
     * using it.
     */
    data class QuestionDeadlineUpdated(
        val sessionID: String,
        val requestID: String,
        val currentIndex: Int?,
        val deadlineAt: Long?,
        val serverNow: Long?,
        val rev: Int?,
        val answers: List<List<String>>?,
        val text: String?,
        val fromDeviceId: String?,
    ) : OpencodeEvent()

    data class SessionPreparing(val sessionID: String) : OpencodeEvent()
    data class SessionRunning(val sessionID: String) : OpencodeEvent()
    data class SessionIdle(val sessionID: String) : OpencodeEvent()
    data class SessionUpdated(
        val sessionID: String,
        val title: String?,
        val createdAt: Long?,
        val updatedAt: Long?,
        val autoModelLevel: String?,
    ) : OpencodeEvent()

    data class SessionDeleted(val sessionID: String) : OpencodeEvent()
    data class SessionError(
        val sessionID: String,
        val message: String?,
        val errorName: String?
    ) : OpencodeEvent()

    /**
     * This type and PermissionDisplay do not extend OpencodeEvent; they only appear as fields of
     * PermissionUpdated.
     */
    data class PermissionItem(
        val name: String?,
        val description: String?,
    )

    data class PermissionDisplay(
        val title: String? = null,
        val description: String? = null,
        val reason: String? = null,
        val riskLevel: String? = null,
        val riskLabel: String? = null,
        val resolvedPaths: List<String>? = null,
    )

    data class PermissionUpdated(
        val sessionID: String,
        val requestID: String,
        val title: String?,
        val permissions: List<PermissionItem>? = null,
        val permissionType: String? = null,
        val patterns: List<String>? = null,
        val always: List<String>? = null,
        val cwd: String? = null,
        val resolvedPaths: List<String>? = null,
        val display: PermissionDisplay? = null,
        val rawJson: JSONObject? = null,
    ) : OpencodeEvent() {
        // Each constant keeps the lowercase string it is matched against in fromRaw.
        enum class PermissionType(val raw: String) {
            IAB("iab"),
            MOUNT_DIRECTORY("mount_directory");

            companion object {
                fun fromRaw(raw: String?): PermissionType? {
                    // A null, empty or whitespace-only input returns null before any matching.
                    if (raw.isNullOrBlank()) return null
                    // Matching ignores case, so "IAB" or "Iab" gives IAB; a string matching no
                    // constant gives null rather than throwing, as valueOf would.
                    return values().firstOrNull { it.raw.equals(raw, ignoreCase = true) }
                }
            }
        }
    }

    data class PermissionRefresh(val sessionID: String) : OpencodeEvent()
    data class QuestionRefresh(val sessionID: String) : OpencodeEvent()
    data class BrowserSandboxReplied(
        val sessionID: String,
        val vncUrl: String?,
        val accessToken: String?,
        val sandboxId: String?,
        val requestID: String?,
    ) : OpencodeEvent()

    data class TodoUpdated(val sessionID: String, val rawJson: JSONObject?) : OpencodeEvent()
    /**
     * Holds the type string of an event that has no dedicated subtype.
     */
    data class Unknown(val type: String) : OpencodeEvent()
}
