/*
 * Folds server session events into an immutable SessionState. reduce picks a handler for each
 * OpencodeEvent subtype, and each handler returns a copied state plus a list of SideEffect values
 * for the caller to run. ensureRunning then moves a session that is not running to RUNNING when
 * activity arrives. Streamed text and reasoning deltas leave reduce as side effects. applyDelta is
 * a separate entry point that appends a delta to one part. Messages and parts are matched by id,
 * and client-side local_user_ placeholders are swapped for the server's user message and parts
 * once those arrive.
 */
package com.baidu.dumate.conversation.data.reducer

import com.baidu.dumate.conversation.data.SessionState
import com.baidu.dumate.conversation.data.SessionStatus
import com.baidu.dumate.conversation.model.domain.ChatDialogType
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role
import app.conversation.parser.PartParser
import app.sandbox.SandboxPreview
import app.sandbox.WebsockifyUrlBuilder

/**
 * The object declares no fields, so the only state is what the caller passes in and receives back.
 */
object SessionEventReducer {

    /**
     * Handles one event and returns a ReducerOutput holding a copy of input.state. The side
     * effects are returned to the caller, not run here.
     */
    fun reduce(input: ReducerInput): ReducerOutput {
        val state = input.state
        val event = input.event
        // Without a current session id, every event is dropped and the input state comes back with
        // no side effects. The event's own sessionID is never compared with this id here.
        val currentSessionId = input.currentSessionId
            ?: return ReducerOutput(state)

        return when (event) {
            is OpencodeEvent.SessionUpdated -> handleSessionUpdated(state, event, currentSessionId)
            is OpencodeEvent.SessionRunning -> ensureRunning(ReducerOutput(
                state.copy(
                    status = SessionStatus.RUNNING,
                    runTerminalReceived = true,
                    sessionStale = false
                )
            ), event)

            is OpencodeEvent.SessionIdle -> handleSessionIdle(state, event, currentSessionId)
            is OpencodeEvent.SessionError -> handleSessionError(state, event, currentSessionId)
            is OpencodeEvent.SessionDeleted -> ReducerOutput(state)
            is OpencodeEvent.SessionPreparing -> ensureRunning(ReducerOutput(
                state.copy(
                    status = SessionStatus.PREPARING,
                    runTerminalReceived = true,
                    sessionStale = false
                )
            ), event)

            is OpencodeEvent.MessageUpdated -> handleMessageUpdated(state, event, currentSessionId)
            is OpencodeEvent.MessagePartUpdated -> ensureRunning(handlePartUpserted(state, event, currentSessionId), event)
            is OpencodeEvent.MessagePartDelta -> ensureRunning(handlePartUpdated(state, event, currentSessionId), event)
            is OpencodeEvent.PermissionUpdated -> ensureRunning(handlePermissionUpdated(state, event, currentSessionId), event)
            is OpencodeEvent.PermissionRefresh -> ensureRunning(ReducerOutput(
                state,
                listOf(
                    SideEffect.CloseDialog(event.sessionID, ChatDialogType.PERMISSION),
                    SideEffect.RefreshPermissions
                )
            ), event)

            is OpencodeEvent.QuestionAsked -> ensureRunning(handleTimingChanged(state, event, currentSessionId), event)
            is OpencodeEvent.QuestionDeadlineUpdated -> ensureRunning(handleQuestionAnswered(state, event), event)
            is OpencodeEvent.QuestionRefresh -> ensureRunning(ReducerOutput(
                state.copy(
                    activeQuestionPartId = null,
                    questionTiming = null
                ),
                listOf(
                    SideEffect.CloseDialog(event.sessionID, ChatDialogType.QUESTION),
                    SideEffect.RefreshQuestions
                )
            ), event)

            is OpencodeEvent.TodoUpdated -> ensureRunning(ReducerOutput(
                state,
                listOf(SideEffect.RefreshTodos)
            ), event)

            is OpencodeEvent.BrowserSandboxReplied -> applySessionUpdate(state, event)
            is OpencodeEvent.Unknown -> ReducerOutput(state)
        }
    }

    /**
     * Appends one streamed delta to a part and returns the new state. Example: a TextPart "Hel" in
     * message m1 plus the delta "lo" goes toward "Hello". A reasoning delta for a part or message
     * that does not exist yet creates a ReasoningPart holding just the delta, and an ASSISTANT
     * message if needed.
     */
    fun applyDelta(
        state: SessionState,
        sessionID: String,
        messageID: String,
        partID: String,
        delta: String,
        isReasoning: Boolean
    ): SessionState {
        val existingPart = state.messages.firstOrNull { it.id == messageID }
            ?.parts?.firstOrNull { it.id == partID }
        // Text deltas are only applied to parts that already exist
        if (!isReasoning && existingPart == null) return state

        // Builds a fresh part of the delta's kind whose text is only the delta. It is used
        // whenever there is nothing to append to.
        val newPart: (String) -> Part = { targetMessageID ->
            if (isReasoning) {
                Part.ReasoningPart(id = partID, messageID = targetMessageID, text = delta)
            } else {
                Part.TextPart(id = partID, messageID = targetMessageID, text = delta)
            }
        }

        // Only messages with messageID are rebuilt; every other message is returned as the same
        // instance.
        val messages = state.messages.map { message ->
            val part = if (message.id == messageID) message.parts.firstOrNull { it.id == partID } else null
            if (part != null) {
                // Reasoning deltas append only to reasoning parts, while text deltas append to
                // either text or reasoning parts. Any other pairing, such as a reasoning delta on
                // a TextPart or any delta on a tool part, replaces the part with a fresh one
                // holding only the delta.
                val updated = when {
                    isReasoning && part is Part.ReasoningPart -> part.copy(text = part.text + delta)
                    !isReasoning && part is Part.TextPart -> part.copy(text = part.text + delta)
                    !isReasoning && part is Part.ReasoningPart -> part.copy(text = part.text + delta)
                    else -> newPart(message.id)
                }
                // upsertPart keeps the part at its position and then calls mergePart. A
                // ReasoningPart result replaces the old part outright, while a TextPart pair is
                // handed to mergeParts.
                upsertPart(message, updated)
            } else if (message.id == messageID) {
                // Only reasoning deltas get here, since a text delta with no existing part has
                // already returned above.
                val created = newPart(message.id)
                // On a user message, placeholder parts of the same class are dropped before the
                // new part is added.
                upsertPart(message.removeLocalUserParts(created), created)
            } else {
                message
            }
        }

        // A missing message can only mean a reasoning delta that arrived before its message. In
        // that case an ASSISTANT message holding the new part is appended at the end.
        val updatedMessages = if (messages.any { it.id == messageID }) {
            messages
        } else {
            messages + MessageInfo(
                id = messageID,
                sessionID = sessionID,
                role = Role.ASSISTANT,
                parts = listOf(newPart(messageID))
            )
        }

        return state.copy(messages = updatedMessages)
    }

    // Marks the session as running when one of the activity events arrives
    private fun ensureRunning(output: ReducerOutput, event: OpencodeEvent): ReducerOutput {
        val state = output.state
        // The output is left alone for events outside isIgnorableEvent's list, and also once
        // runTerminalReceived is set. Example: after SessionIdle the flag is false and the status
        // is IDLE. A MessagePartDelta then sets RUNNING and the flag, and later deltas skip this
        // step.
        if (!isIgnorableEvent(event) || state.runTerminalReceived) return output
        // When the flag is false but the status is already RUNNING or PREPARING, nothing changes
        // and the flag stays false.
        if (state.status == SessionStatus.RUNNING || state.status == SessionStatus.PREPARING)
            return output

        // sessionStale is left as it was, unlike the SessionRunning and SessionPreparing branches,
        // which clear it.
        return output.copy(
            state = state.copy(
                status = SessionStatus.RUNNING,
                runTerminalReceived = true
            )
        )
    }

    private fun handleSessionUpdated(
        state: SessionState,
        event: OpencodeEvent.SessionUpdated,
        currentSessionId: String
    ): ReducerOutput {
        // A null title or updatedAt keeps the current value. With no session loaded, the session
        // stays null.
        val newSession = state.session?.copy(
            title = event.title ?: state.session.title,
            updatedAt = event.updatedAt ?: state.session.updatedAt
        )
        val newState = state.copy(session = newSession)

        val sideEffects = buildList<SideEffect> {
            // A null or whitespace-only level yields no side effect. Otherwise the trimmed value
            // is forwarded, e.g. " high " becomes "high".
            val autoModelLevel = event.autoModelLevel?.trim().orEmpty()
            if (autoModelLevel.isNotEmpty()) {
                add(SideEffect.SyncAutoModelLevel(event.sessionID, autoModelLevel))
            }
        }

        return ReducerOutput(newState, sideEffects)
    }

    private fun handleSessionIdle(
        state: SessionState,
        event: OpencodeEvent.SessionIdle,
        currentSessionId: String
    ): ReducerOutput {
        // Clearing runTerminalReceived lets the next activity event mark the session running
        // again. sessionStale is set on every idle event.
        val newState = state.copy(
            status = SessionStatus.IDLE,
            runTerminalReceived = false,
            sessionStale = true
        )
        val sideEffects = listOf(SideEffect.FlushCoalescers)
        return ReducerOutput(newState, sideEffects)
    }

    private fun handleSessionError(
        state: SessionState,
        event: OpencodeEvent.SessionError,
        currentSessionId: String
    ): ReducerOutput {
        // An aborted message counts as a plain stop: the session goes IDLE, any earlier error is
        // cleared and the messages are untouched.
        if (event.errorName == "MessageAbortedError") {
            return ReducerOutput(
                state.copy(
                    status = SessionStatus.IDLE,
                    error = null,
                    runTerminalReceived = false,
                    sessionStale = true
                )
            )
        }

        // Null and blank messages both become null. A blank error therefore still sets ERROR, but
        // it clears state.error and adds nothing to the messages.
        val errorMessage = event.message.takeIf { !it.isNullOrBlank() }
        var updatedMessages = state.messages

        if (errorMessage != null) {
            val lastAssistantIndex = updatedMessages.indexOfLast { it.role == Role.ASSISTANT }
            // The error is attached to the newest ASSISTANT message only if that message has no
            // error yet. If it already has one, the messages stay unchanged and the first error is
            // kept.
            if (lastAssistantIndex >= 0 && updatedMessages[lastAssistantIndex].error == null) {
                updatedMessages = updatedMessages.toMutableList()
                updatedMessages[lastAssistantIndex] = updatedMessages[lastAssistantIndex].copy(error = errorMessage)
            } else if (lastAssistantIndex < 0) {
                // With no assistant message at all, an ASSISTANT message carrying only the error
                // is appended. Its id is local_error_ followed by the current time in
                // milliseconds.
                val now = System.currentTimeMillis()
                updatedMessages = updatedMessages + MessageInfo(
                    id = "local_error_$now",
                    sessionID = currentSessionId,
                    role = Role.ASSISTANT,
                    createdAt = now,
                    completedAt = now,
                    error = errorMessage,
                    parts = emptyList()
                )
            }
        }

        return ReducerOutput(
            state.copy(
                status = SessionStatus.ERROR,
                messages = updatedMessages,
                error = errorMessage,
                runTerminalReceived = false,
                sessionStale = true
            )
        )
    }

    private fun handleMessageUpdated(
        state: SessionState,
        event: OpencodeEvent.MessageUpdated,
        currentSessionId: String
    ): ReducerOutput {
        val messages = state.messages.toMutableList()
        val index = messages.indexOfFirst { it.id == event.messageID }

        if (index >= 0) {
            val existing = messages[index]
            // role, createdAt, completedAt and costToken always come from the event. error,
            // finish, mode and agent keep their old value on null, and traceId and query keep
            // theirs on an empty string.
            messages[index] = existing.copy(
                role = event.role,
                createdAt = event.createdAt,
                completedAt = event.completedAt,
                error = event.error ?: existing.error,
                costToken = event.costToken,
                traceId = event.traceId.ifEmpty { existing.traceId },
                query = event.query.ifEmpty { existing.query },
                finish = event.finish ?: existing.finish,
                mode = event.mode ?: existing.mode,
                agent = event.agent ?: existing.agent
            )
        } else {
            // Only USER events look for a placeholder. The first USER message whose id starts with
            // local_user_ is picked, so several pending placeholders are replaced in list order,
            // one per event.
            val tempIndex = when (event.role) {
                Role.USER -> messages.indexOfFirst { it.id.startsWith("local_user_") && it.role == Role.USER }
                else -> -1
            }

            if (tempIndex >= 0) {
                // Replace temp message with real server message
                val tempMsg = messages[tempIndex]
                // The placeholder keeps its uiStableId and its parts, and every other field comes
                // from the event.
                messages[tempIndex] = MessageInfo(
                    id = event.messageID,
                    uiStableId = tempMsg.uiStableId,
                    sessionID = event.sessionID,
                    role = event.role,
                    createdAt = event.createdAt,
                    completedAt = event.completedAt,
                    error = event.error,
                    costToken = event.costToken,
                    traceId = event.traceId,
                    query = event.query,
                    finish = event.finish,
                    mode = event.mode,
                    agent = event.agent,
                    parts = tempMsg.parts
                )
            } else {
                // Normal insertion for assistant messages or when no temp to replace
                messages.add(
                    MessageInfo(
                        id = event.messageID,
                        sessionID = event.sessionID,
                        role = event.role,
                        createdAt = event.createdAt,
                        completedAt = event.completedAt,
                        error = event.error,
                        costToken = event.costToken,
                        traceId = event.traceId,
                        query = event.query,
                        finish = event.finish,
                        mode = event.mode,
                        agent = event.agent
                    )
                )
            }
        }

        return ReducerOutput(state.copy(messages = messages))
    }

    /**
     * Text and reasoning deltas leave the state unchanged here and go out as SubmitTextDelta or
     * SubmitReasoningDelta. Any other field name is ignored.
     */
    private fun handlePartUpdated(
        state: SessionState,
        event: OpencodeEvent.MessagePartDelta,
        currentSessionId: String
    ): ReducerOutput {
        if (event.field == "text") {
            return ReducerOutput(state, listOf(
                SideEffect.SubmitTextDelta(event.sessionID, event.messageID, event.partID, event.delta)
            ))
        }
        if (event.field == "reasoning") {
            return ReducerOutput(state, listOf(
                SideEffect.SubmitReasoningDelta(event.sessionID, event.messageID, event.partID, event.delta)
            ))
        }
        return ReducerOutput(state)
    }

    private fun handlePartUpserted(
        state: SessionState,
        event: OpencodeEvent.MessagePartUpdated,
        currentSessionId: String
    ): ReducerOutput {
        val part = toPart(event)
        val messages = state.messages.map { message ->
            if (message.id == event.messageID) {
                // On a user message, placeholder parts of the same class are removed before the
                // server part is upserted, so a confirmed text part takes the place of the local
                // one.
                upsertPart(message.removeLocalUserParts(part), part)
            } else {
                message
            }
        }
        val hasTarget = messages.any { it.id == event.messageID }

        // A part for an unknown message creates an ASSISTANT message holding it. An empty
        // messageID drops the part instead.
        val updatedMessages = if (!hasTarget && event.messageID.isNotEmpty()) {
            messages + MessageInfo(
                id = event.messageID,
                sessionID = event.sessionID,
                role = Role.ASSISTANT,
                parts = listOf(part)
            )
        } else {
            messages
        }

        val newState = state.copy(messages = updatedMessages)

        val sideEffects = buildList<SideEffect> {
            // A question tool that has completed or failed closes the question dialog and triggers
            // a question refresh.
            if (isCompletedTool(part)) {
                add(SideEffect.CloseDialog(event.sessionID, ChatDialogType.QUESTION))
                add(SideEffect.RefreshQuestions)
            }
        }

        return ReducerOutput(newState, sideEffects)
    }

    private fun handlePermissionUpdated(
        state: SessionState,
        event: OpencodeEvent.PermissionUpdated,
        currentSessionId: String
    ): ReducerOutput {
        // The state is untouched: the event is passed on through EmitPermission, followed by a
        // permission refresh.
        val sideEffects = listOf(
            SideEffect.EmitPermission(event),
            SideEffect.RefreshPermissions
        )
        return ReducerOutput(state, sideEffects)
    }

    private fun handleTimingChanged(
        state: SessionState,
        event: OpencodeEvent.QuestionAsked,
        currentSessionId: String
    ): ReducerOutput {
        // When the request id matches the active one, the event counts as a supplement. Only
        // timing is refreshed, a null timing keeps the old one, and no second EmitQuestion is
        // sent.
        val isSupplement = state.activeQuestionPartId == event.requestID

        if (isSupplement) {
            val newState = state.copy(
                questionTiming = event.timing ?: state.questionTiming
            )
            return ReducerOutput(newState, listOf(SideEffect.RefreshQuestions))
        }

        // A new request replaces the active id and sets timing directly, so a null timing clears
        // the previous one.
        val newState = state.copy(
            activeQuestionPartId = event.requestID,
            questionTiming = event.timing
        )
        val sideEffects = listOf(
            SideEffect.EmitQuestion(event),
            SideEffect.RefreshQuestions
        )
        return ReducerOutput(newState, sideEffects)
    }

    private fun handleQuestionAnswered(
        state: SessionState,
        event: OpencodeEvent.QuestionDeadlineUpdated
    ): ReducerOutput {
        // Deadline updates apply only when timing exists and its requestId matches the event.
        // Otherwise the state is returned unchanged, and the current time is passed into
        // applyEvent.
        val timing = state.questionTiming ?: return ReducerOutput(state)
        if (timing.requestId != event.requestID) return ReducerOutput(state)

        return ReducerOutput(
            state.copy(
                questionTiming = timing.applyEvent(event, System.currentTimeMillis())
            )
        )
    }

    private fun applySessionUpdate(
        state: SessionState,
        reply: OpencodeEvent.BrowserSandboxReplied
    ): ReducerOutput {
        // If no websocket URL can be built from vncUrl, the reply is dropped and the state stays
        // unchanged.
        val wsUrl = WebsockifyUrlBuilder.buildWebsocketUrl(reply.vncUrl) ?: return ReducerOutput(state)
        val password = reply.accessToken
        // The loaded session's id takes precedence, and the reply's sessionID is used only when no
        // session is loaded.
        val sessionId = state.session?.id ?: reply.sessionID

        val newState = state.copy(
            browserSandboxPreview = SandboxPreview(
                wsUrl = wsUrl,
                password = password,
                sessionId = sessionId,
                sandboxId = reply.sandboxId,
                traceId = reply.requestID
            )
        )
        return ReducerOutput(newState)
    }

    /**
     * Lists the activity events that ensureRunning may turn into RUNNING. Lifecycle, message
     * metadata, sandbox and unknown events return false.
     */
    private fun isIgnorableEvent(event: OpencodeEvent): Boolean = when (event) {
        is OpencodeEvent.MessagePartDelta -> true
        is OpencodeEvent.MessagePartUpdated -> true
        is OpencodeEvent.TodoUpdated -> true
        is OpencodeEvent.QuestionAsked -> true
        is OpencodeEvent.QuestionDeadlineUpdated -> true
        is OpencodeEvent.QuestionRefresh -> true
        is OpencodeEvent.PermissionUpdated -> true
        is OpencodeEvent.PermissionRefresh -> true
        else -> false
    }

    /**
     * Removes local_user_ placeholder parts once a server part of the same class arrives. Example:
     * parts [local_user_1 TextPart, local_user_2 ImagesPart] with an incoming server TextPart
     * leave only the ImagesPart.
     */
    fun MessageInfo.removeLocalUserParts(serverPart: Part): MessageInfo {
        // Non-user messages, and incoming parts that are themselves placeholders, leave the
        // message as it is.
        return if (role != Role.USER || serverPart.id.startsWith("local_user_")) {
            this
        } else {
            val newParts = parts.filterNot {
                it.id.startsWith("local_user_") && it::class == serverPart::class
            }
            // Returns the same instance when nothing was removed.
            if (newParts.size == parts.size) this else copy(parts = newParts)
        }
    }

    /**
     * A part whose id already exists is merged and replaced in place, so order is kept; a new id
     * is appended at the end.
     */
    private fun upsertPart(message: MessageInfo, part: Part): MessageInfo {
        val index = message.parts.indexOfFirst { it.id == part.id }
        val merged = if (index >= 0) mergePart(message.parts[index], part) else part
        val newParts = if (index >= 0) {
            message.parts.toMutableList().also { it[index] = merged }
        } else {
            message.parts + merged
        }
        return message.copy(parts = newParts)
    }

    private fun mergePart(existing: Part, incoming: Part): Part {
        // An empty incoming TextPart never wipes existing text. Only isSynthetic is combined, so
        // true on either side stays true.
        if (existing is Part.TextPart && incoming is Part.TextPart && incoming.text.isEmpty() && existing.text.isNotEmpty()) {
            return existing.copy(isSynthetic = existing.isSynthetic || incoming.isSynthetic)
        }
        return when {
            // Only text and image pairs are merged by PartMerger. Every other combination is
            // replaced by the incoming part.
            existing is Part.TextPart && incoming is Part.TextPart -> mergeParts(existing, incoming)
            existing is Part.ImagesPart && incoming is Part.ImagesPart -> mergeParts(existing, incoming)
            else -> incoming
        }
    }

    private fun isCompletedTool(part: Part): Boolean {
        return part is Part.ToolPart.QuestionTool && isToolFinished(part.status)
    }

    /**
     * ERROR counts as finished too, so a failed question tool also closes the dialog.
     */
    private fun isToolFinished(status: Part.ToolStatus): Boolean {
        return status == Part.ToolStatus.COMPLETED || status == Part.ToolStatus.ERROR
    }

    private fun toPart(event: OpencodeEvent.MessagePartUpdated): Part {
        // A parsed partJson takes precedence. If it is absent, or PartParser returns null, the
        // part is built from event.type.
        event.partJson?.let { json ->
            PartParser.parsePart(json)?.let { return it }
        }
        // Missing text becomes an empty string. Any type other than text or reasoning becomes a
        // CommonPart with an empty rawJson.
        return when (event.type) {
            "text" -> Part.TextPart(id = event.partID, messageID = event.messageID, text = event.text ?: "")
            "reasoning" -> Part.ReasoningPart(id = event.partID, messageID = event.messageID, text = event.text ?: "")
            else -> Part.CommonPart(id = event.partID, messageID = event.messageID, type = event.type, rawJson = "")
        }
    }
}
