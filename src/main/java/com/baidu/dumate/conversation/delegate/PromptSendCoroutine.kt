package com.baidu.dumate.conversation.delegate

import chat.ChatSceneStore
import com.baidu.dumate.conversation.send.TypedPromptInput
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.FileNameFormatter
import com.baidu.ubc.UbcLogger
import app.message.EventMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

class PromptSendCoroutine(
    private val delegate: H5ChatDelegate,
    private val extraFileParts: List<SessionPromptAsyncRequest.FilePart>,
    private val uploadedAttachments: List<com.baidu.dumate.widget.AttachmentItem>,
    private val uploadedFiles: List<com.baidu.dumate.widget.FileAttachmentItem>,
    private val text: String,
    private val skillNames: List<String>,
    private val pluginIds: List<String>,
    private val invokeWays: Map<String, String>,
    private val traceId: String,
    private val askSource: com.baidu.dumate.conversation.send.AskSource,
    private val requestSource: String,
    private val onSessionResolved: ((String, String?) -> Unit)?,
    private val quotes: List<com.baidu.dumate.conversation.send.InputQuote>
) {
    suspend fun run() {
            try {
                // Parts keep a fixed order: caller-supplied extra parts first, then attachments,
                // then files.
                val parts = ArrayList<SessionPromptAsyncRequest.FilePart>()
                parts.addAll(extraFileParts)
                val contentResolver = delegate.activity.contentResolver

                uploadedAttachments.forEach { item ->
                    var type = contentResolver.getType(item.uri)
                    // When the resolver knows no type, the display name is read from the first
                    // cursor row and mapped to a MIME type; use closes the cursor.
                    if (type == null) {
                        val name = contentResolver.query(item.uri, arrayOf("_display_name"), null, null, null)
                            ?.use { c ->
                                if (c.moveToFirst()) c.getString(0) else null
                            }
                        type = name?.let { FileNameFormatter.getMimeType(it) }
                    }
                    // This is the last fallback, so every attachment part gets a non-null type.
                    if (type == null) type = if (item.isVideo) "video/mp4" else "image/jpeg"
                        val fileName = item.upload.path
                        // A null upload path throws here, and the outer catch ends the whole run
                        // with nothing sent.
                        val fileUrl = "file://" + fileName!!
                        parts.add(
                            SessionPromptAsyncRequest.FilePart(
                                fileUrl,
                                item.fileName.takeIf { desc -> desc.isNotBlank() },
                                type,
                                null,
                                item.upload.preview
                            )
                        )
                    }
                uploadedFiles.forEach { item ->
                    val fileName = item.fileName
                    // File types come from the name alone, with no content resolver lookup.
                    val type = FileNameFormatter.getMimeType(fileName)
                    parts.add(
                        SessionPromptAsyncRequest.FilePart(
                            "file://" + item.upload.path!!,
                            item.fileName,
                            type,
                            null,
                            item.upload.preview
                        )
                    )
                }

                val promptState = delegate.sendRepository.buildPrompt(
                    TypedPromptInput(
                text,
                parts,
                skillNames,
                pluginIds,
                invokeWays,
                quotes = quotes
            )
                )
                val prompt = when (promptState) {
                    // Returning here means no session is created or sent to for an empty prompt.
                    com.baidu.dumate.conversation.send.PromptState.Empty -> return
                    is com.baidu.dumate.conversation.send.PromptState.Ready -> promptState.prompt
                }

                val sessionId = try {
                    // No id means the session could not be created.
                    delegate.ensureSessionId() ?: throw IllegalStateException("no session id")
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine still cancels instead of being
                    // reported as a session error.
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The toast runs on the main dispatcher because this coroutine may be on a
                    // background thread.
                    withContext(kotlinx.coroutines.Dispatchers.Main) {
    showSessionCreateErrorToast()
}
                    return
                }

                try {
                    val response = delegate.sendPrompt(sessionId, prompt, getTraceIdOrNull(), askSource)
                    UbcLogger.reportQuestionRequest(sessionId, response.requestId, askSource, requestSource, ChatSceneStore.isRemoteControl )
                    onSessionResolved?.invoke(sessionId, response.requestId)
                    // The event is posted only after a successful send and callback.
                    EventMessage.postCode(1196)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    // For example, "http 404: Not Found" gives 404, while a message without that
                    // prefix gives null and shows no toast.
                    val status = parseStatus(e.message)
                    // A 404 response is answered by resending the prompt once
                    if (status == 404) {
                        try {
                            // A successful resend is not logged, not reported to onSessionResolved
                            // and posts no event.
                            delegate.sendPrompt(sessionId, prompt, getTraceIdOrNull(), askSource)
                        } catch (retryError: CancellationException) {
                            throw retryError
                        } catch (retryError: Exception) {
                            retryError.printStackTrace()
                            val retryStatus = parseStatus(retryError.message)
                            // After a failed resend, only a 4xx or 5xx status shows the plain send
                            // error toast.
                            if (retryStatus != null && retryStatus in 400..599) {
                                withContext(kotlinx.coroutines.Dispatchers.Main) {
    showSendPromptErrorToast()
}
                            }
                        }
                    } else if (status != null && status in 400..599) {
                        // Any other 4xx or 5xx status on the first attempt shows the retry variant
                        // of the toast.
                        withContext(kotlinx.coroutines.Dispatchers.Main) {
    showSendPromptErrorRetryToast()
}
                    }
                }
        } catch (e: CancellationException) {
            // The outer handler catches failures from part building and prompt building, which are
            // otherwise unhandled.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty trace id is passed to sendPrompt as null.
     */
    private fun getTraceIdOrNull(): String? = traceId.ifEmpty { null }

    // Reads the HTTP status code from error messages of the form "http <code>: ..."
    private fun parseStatus(message: String?): Int? {
        // The caret anchors the match at the start, so "error http 500: x" gives null, while "http
        // 503: busy" captures "503"; a digit run too large for Int also gives null.
        val m = Regex("^http (\\d+):").find(message ?: "")
        return m?.groupValues?.get(1)?.toIntOrNull()
    }

    /**
     * Each toast helper builds a new toast object and suspends until show returns.
     */
    private suspend fun showSessionCreateErrorToast() {
        ShowSessionCreateErrorToast().show()
    }

    private suspend fun showSendPromptErrorToast() {
        ShowSendPromptErrorToast().show()
    }

    private suspend fun showSendPromptErrorRetryToast() {
        ShowSendPromptErrorRetryToast().show()
    }
}
