/*
 * Turns user input into a typed prompt, and sends typed or raw prompts through a PromptGateway.
 * buildPrompt normalizes a TypedPromptInput into ordered request parts, or returns Empty when
 * nothing would be sent. sendTyped and sendRaw validate their inputs, then share sendRequest,
 * which builds headers, marks timing for the request id and reports any pending attribution event,
 * and only after that calls the gateway. The header factory and timing markers are constructor
 * functions defaulting to RequestHeaders and RequestTimer, so they can be swapped without changing
 * the send logic.
 */
package com.baidu.dumate.conversation.send

import attribution.AttributionState
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.ubc.DumateUbcManager
import app.report.RequestTimer

internal class PromptSender(
    private val gateway: PromptGateway,
    private val headerFactory: (directory: String?, requestId: String?) -> Map<String, String> =
        RequestHeaders::buildHeaders,
    private val costMarker: (String) -> Unit = RequestTimer::markStart,
    private val promptRoundMarker: (sessionId: String, requestId: String) -> Unit = RequestTimer::bindSession,
) {
    /**
     * Each input collection is copied with toList, so later changes to the input do not alter the
     * prepared prompt.
     */
    fun buildPrompt(input: TypedPromptInput): PromptState {
        // Trimming makes whitespace-only text count as empty, and the trimmed text is what gets
        // sent.
        val text = input.text.trim()
        val fileParts = input.fileParts.toList()
        val skillNames = input.skillNames.toList()
        val pluginIds = input.pluginIds.toList()
        val invokeWays = input.invokeWays
        val htmlSelection = input.htmlSelection
        val quotes = input.quotes.toList()
        // invokeWays and trigger are not part of this check, so input carrying only those still
        // yields Empty.
        if (
            text.isEmpty() &&
            fileParts.isEmpty() &&
            skillNames.isEmpty() &&
            pluginIds.isEmpty() &&
            htmlSelection == null &&
            quotes.isEmpty()
        ) {
            return PromptState.Empty
        }

        // Parts are always ordered as quotes, text, files, skills, plugins, then the HTML
        // selection; for example, one quote, "hi" and one skill give [QuotePart, TextPart,
        // SkillPart].
        val parts = mutableListOf<SessionPromptAsyncRequest.Part>()
        // All quotes go into a single QuotePart rather than one part per quote.
        if (quotes.isNotEmpty()) {
            parts.add(
                SessionPromptAsyncRequest.QuotePart(
                    quotes = quotes.map { quote ->
                        SessionPromptAsyncRequest.QuotePart.QuoteRef(
                            text = quote.text,
                            sourceMessageID = quote.sourceMessageID,
                            sourcePartID = quote.sourcePartID,
                            sourceRole = quote.sourceRole,
                        )
                    },
                ),
            )
        }
        if (text.isNotEmpty()) {
            parts.add(SessionPromptAsyncRequest.TextPart(text = text))
        }
        parts.addAll(fileParts)
        skillNames.forEach { name ->
            val rawWay = invokeWays[name]?.takeIf { it.isNotEmpty() }
            parts.add(
                SessionPromptAsyncRequest.SkillPart(
                    name = name,
                    invokeWay = rawWay,
                ),
            )
        }
        pluginIds.forEach { id ->
            val rawWay = invokeWays[id]?.takeIf { it.isNotEmpty() }
            parts.add(
                SessionPromptAsyncRequest.PluginPart(
                    name = id,
                    invokeWay = rawWay,
                ),
            )
        }

        // The selection snapshot becomes the part body, and the MCP session key is used as the
        // part name.
        htmlSelection?.let { selection ->
            parts.add(
                SessionPromptAsyncRequest.McpAppSelectionPart(
                    selection = SessionPromptAsyncRequest.McpAppSelectionPart.Selection(
                        body = selection.selectionSnapshot,
                    ),
                    name = selection.mcpSessionKey,
                ),
            )
        }

        // Every branch of the emptiness check adds at least one part, so a Ready result never has
        // an empty part list.
        val snapshot = parts.toList()
        return PromptState.Ready(
            PreparedTypedPrompt(
                normalizedText = text,
                fileParts = fileParts,
                skillNames = skillNames,
                pluginIds = pluginIds,
                params = SessionPromptAsyncRequest.Params(
                    parts = snapshot,
                    trigger = input.trigger,
                ),
                quotes = quotes,
            ),
        )
    }

    /**
     * Cloud HTTP and remote WSS prompts share the request lifecycle: validate,
     * build headers, mark timing observers, report the pending attribution
     * event, then delegate only the transport call.
     */
    suspend fun sendTyped(
        sessionId: String,
        prompt: PreparedTypedPrompt,
        transport: Transport,
        metadata: PromptRequestMetadata,
    ): PromptResponse {
        // All validation runs before sendRequest, so a rejected prompt marks no timing and reports
        // no attribution.
        validateSessionId(sessionId)
        // buildPrompt never produces empty parts; this check covers a PreparedTypedPrompt built
        // any other way.
        if (prompt.params.parts.isEmpty()) {
            throw PromptValidationException("Typed prompt parts must not be empty")
        }
        if (transport is Transport.RemoteWss && transport.targetDeviceId.isBlank()) {
            throw PromptValidationException("Remote WSS target device id must not be blank")
        }
        return sendRequest(
            sessionId = sessionId,
            transport = transport,
            metadata = metadata,
        ) { headers ->
            when (transport) {
                Transport.CloudHttp -> gateway.sendCloudPrompt(sessionId, prompt.params, headers)
                is Transport.RemoteWss -> gateway.sendRemotePrompt(
                    targetDeviceId = transport.targetDeviceId,
                    sessionId = sessionId,
                    params = prompt.params,
                    directory = transport.directory,
                    headers = headers,
                )
            }
        }
    }

    suspend fun sendRaw(
        sessionId: String,
        body: Map<String, Any?>,
        transport: Transport,
        metadata: PromptRequestMetadata,
    ): PromptResponse {
        validateSessionId(sessionId)
        // Raw payloads are cloud-only, and this is checked before the body is inspected.
        if (transport !is Transport.CloudHttp) {
            throw PromptValidationException("Raw prompt payload is not supported over WSS")
        }
        // A missing parts key, or a value that is not a List, is treated as empty and rejected;
        // the list elements themselves are not checked.
        val parts = body["parts"] as? List<*>
        if (parts.isNullOrEmpty()) {
            throw PromptValidationException("Raw prompt parts must not be empty")
        }
        return sendRequest(
            sessionId = sessionId,
            transport = transport,
            metadata = metadata,
        ) { headers ->
            gateway.sendRawPrompt(sessionId, body, headers)
        }
    }

    private suspend fun sendRequest(
        sessionId: String,
        transport: Transport,
        metadata: PromptRequestMetadata,
        send: suspend (headers: Map<String, String>) -> Unit,
    ): PromptResponse {
        // Only RemoteWss carries a directory, so cloud requests pass null to the header factory.
        val directory = (transport as? Transport.RemoteWss)?.directory
        val requestHeaders = headerFactory(directory, metadata.requestId)
        // With Map plus, the right-hand map wins on duplicate keys, so factory headers override
        // extraHeaders. For example, extra "a" and factory "b" for the same key give "b".
        val headers = metadata.extraHeaders + requestHeaders
        // The request id is read back from the merged headers rather than taken from metadata;
        // getValue throws if neither map supplies this key.
        val requestId = headers.getValue("X-Dumate-Request-Id")

        // Timing starts before the attribution report and the transport call, so the measured cost
        // includes both.
        costMarker(requestId)
        promptRoundMarker(sessionId, requestId)

        val attributionState = AttributionState.instance
        // Any pending event is reported with the request id as traceId before the transport call
        // runs, so it is reported even if the send then throws.
        attributionState.takePendingEvent()?.let { attribution ->
            DumateUbcManager.instance.reportUndertakeSend(
                type = attribution.type,
                value = attribution.value,
                scene = attribution.scene,
                sessionId = sessionId,
                traceId = requestId,
                attribution_status = attributionState.getAttributionStatus(),
                first_card = attributionState.getFirstCard(),
            )
        }

        // Exceptions from the gateway propagate to the caller, and no PromptResponse is returned
        // in that case.
        send(headers)
        return PromptResponse(sessionId = sessionId, requestId = requestId)
    }

    /**
     * isBlank also rejects whitespace-only ids, not just empty ones.
     */
    private fun validateSessionId(sessionId: String) {
        if (sessionId.isBlank()) {
            throw PromptValidationException("Session id must not be blank")
        }
    }
}
