/*
 * Builds the JSON body for an asynchronous prompt on a session and sends it by one of two routes.
 * Params holds the list of parts plus optional request fields. Each Part subclass fixes its "type"
 * value through the sealed parent's constructor, and that value is serialized beside the
 * subclass's own @SerializedName fields. sendPromptAsync hands Params to postPromptAsync, which
 * builds the per-session path and posts with retry. requestViaWwsClient sends the same Params
 * through WwsBusinessClient instead. Both routes take their headers from
 * RequestHeaders.applyHeaders(callback).
 */
package com.baidu.dumate.request

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.google.gson.annotations.SerializedName

/**
 * Has no fields, so one instance can serve any number of sessions and both routes.
 */
class SessionPromptAsyncRequest {

    companion object {
        /**
         * The id is inserted as given: "abc" gives "/session/abc/prompt_async".
         */
        fun sessionPromptPath(sessionID: String): String {
            return "/session/$sessionID/prompt_async"
        }
    }

    // --- Request body structure ---

    data class Params(
        @SerializedName("parts") val parts: List<Part>,
        @SerializedName("requestID") private val requestID: String? = null,
        @SerializedName("messageID") private val messageID: String? = null,
        @SerializedName("agent") private val agent: String? = null,
        @SerializedName("format") private val format: String? = null,
        @SerializedName("system") private val system: String? = null,
        @SerializedName("variant") private val variant: String? = null,
        @SerializedName("trigger") private val trigger: String? = null
    )

    // --- Part types ---

    sealed class Part(
        @SerializedName("type") private val type: String?
    )

    /**
     * Serializes with type "text" next to the text field.
     */
    data class TextPart(
        @SerializedName("text")
        private val text: String
    ) : Part("text")

    /**
     * url is the only required field. mime is filled from mediaType only at construction, so
     * copy(mediaType = x) keeps the old mime unless mime is also passed.
     */
    data class FilePart(
        @SerializedName("url")
        val url: String,

        @SerializedName("filename")
        val filename: String? = null,

        @SerializedName("mediaType")
        val mediaType: String? = null,

        // Defaults to mediaType when not given
        @SerializedName("mime")
        private val mime: String? = mediaType,

        @SerializedName("preview")
        val preview: String? = null,

        @SerializedName("sourceWidth")
        private val sourceWidth: Int? = null,
        @SerializedName("sourceHeight")
        private val sourceHeight: Int? = null,

        @SerializedName("questions")
        val questions: List<QuestionRef>? = null,

        /** BOS object key of the uploaded file. */
        @SerializedName("objectKey")
        val objectKey: String? = null
    ) : Part("file")

    /**
     * Each entry wraps one Bbox; FilePart.questions carries a list of these.
     */
    data class QuestionRef(
        @SerializedName("bbox")
        private val bbox: Bbox
    )

    /**
     * All four values are required integers, written under the keys x, y, w and h.
     */
    data class Bbox(
        @SerializedName("x")
        private val x: Int,
        @SerializedName("y")
        private val y: Int,
        @SerializedName("w")
        private val w: Int,
        @SerializedName("h")
        private val h: Int
    )

    // The part type is left unset for this part
    class AgentPart protected constructor() : Part(null) {

        @SerializedName("agent")
        private var agent: String? = null

        @SerializedName("description")
        private var description: String? = null

        // Equality uses agent and description only; every AgentPart has the same null type.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AgentPart) return false
            if (agent != other.agent) return false
            if (description != other.description) return false
            return true
        }

        // Combines the same two fields that equals compares, using the multiplier 31.
        override fun hashCode(): Int {
            return agent!!.hashCode() * 31 + description!!.hashCode()
        }

        override fun toString(): String {
            return "AgentPart(agent=$agent, description=$description)"
        }
    }

    /**
     * invokeWay goes out under the JSON key "entryFrom", so the Kotlin name differs from the wire
     * name.
     */
    data class SkillPart(
        @SerializedName("name")
        private val name: String,
        @SerializedName("entryFrom")
        private val invokeWay: String?
    ) : Part("skill")

    /**
     * Same keys as SkillPart; only the type value "plugin" tells the two apart.
     */
    data class PluginPart(
        @SerializedName("name")
        private val name: String,
        @SerializedName("entryFrom")
        private val invokeWay: String?
    ) : Part("plugin")

    // The part type is left unset for this part
    class SubtaskPart protected constructor() : Part(null) {

        @SerializedName("description")
        private var description: String? = null

        /**
         * Equality depends on description alone.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SubtaskPart) return false
            if (description != other.description) return false
            return true
        }

        override fun hashCode(): Int {
            return description!!.hashCode()
        }

        override fun toString(): String {
            return "SubtaskPart(description=$description)"
        }
    }

    /**
     * visibility defaults to "both". Because it comes before the required quotes, callers must
     * pass quotes by name to use that default.
     */
    data class QuotePart(
        @SerializedName("visibility")
        private val visibility: String = "both",
        @SerializedName("quotes")
        private val quotes: List<QuoteRef>
    ) : Part("quote") {

        /**
         * Only text is required; the three source fields may be null.
         */
        data class QuoteRef(
            @SerializedName("text")
            private val text: String,
            @SerializedName("sourceMessageID")
            private val sourceMessageID: String?,
            @SerializedName("sourcePartID")
            private val sourcePartID: String?,
            @SerializedName("sourceRole")
            private val sourceRole: String?
        )
    }

    /**
     * Both id and code are required strings, sent with type "rate-limit".
     */
    data class RateLimitPart(
        @SerializedName("id")
        private val id: String,
        @SerializedName("code")
        private val code: String
    ) : Part("rate-limit")

    /**
     * selection nests one more object, giving "selection": {"body": ...} in the JSON.
     */
    data class McpAppSelectionPart(
        @SerializedName("visibility")
        private val visibility: String = "both",
        @SerializedName("selection")
        private val selection: Selection,
        @SerializedName("name")
        private val name: String
    ) : Part("mcp-app-selection") {

        data class Selection(
            @SerializedName("body")
            private val body: String
        )
    }

    // --- Request method ---

    /**
     * Sends the prompt to /session/{id}/prompt_async.
     */
    suspend fun sendPromptAsync(sessionID: String, body: Params, callback: Map<String, String>?): Any? {
        // Params is passed on where Any? is expected, so this route adds no logic of its own.
        return postPromptAsync(sessionID, body, callback)
    }

    /**
     * Accepting Any? lets callers post a body other than Params. The response is returned untyped
     * because the class passed is Any.
     */
    suspend fun postPromptAsync(sessionID: String, body: Any?, callback: Map<String, String>?): Any? {
        val path = sessionPromptPath(sessionID)
        // The path holds the real session id, while apiPath gives the route template with the
        // :sessionID placeholder in its place.
        return DuMateApiClient.postWithRetry(
            path = path,
            tag = "SessionPromptAsync",
            body = body,
            clazz = Any::class.java,
            headers = RequestHeaders.applyHeaders(callback),
            apiPath = "/session/:sessionID/prompt_async"
        )
    }

    // --- WwsBusinessClient route ---

    /**
     * Sends the prompt through WwsBusinessClient.
     */
    suspend fun requestViaWwsClient(
        sessionID: String,
        workspacePath: String,
        body: Params,
        agentMessageID: String,
        callback: Map<String, String>?
    ) = WwsBusinessClient.sendPromptAsync(
        // The desktop first, then the session: callers pass the device id as workspacePath.
        workspacePath,
        sessionID,
        body,
        agentMessageID,
        RequestHeaders.applyHeaders(callback)
    )
}
