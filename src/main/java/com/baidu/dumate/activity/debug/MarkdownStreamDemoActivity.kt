package com.baidu.dumate.activity.debug

import android.widget.TextView
import com.baidu.dumate.conversation.data.Coalescer
import com.baidu.dumate.conversation.data.remote.ChatStreamApi
import com.baidu.dumate.conversation.data.remote.ConversationSse
import com.baidu.tzeditor.base.utils.LogUtils
import com.gallaren.afm.markdown.widget.PrinterMarkDownTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MarkdownStreamDemoActivity {

    private val streamApi = ChatStreamApi()
    private val serverApi = LlmServerApi()
    private val scope = MainScope()

    private lateinit var markdownView: PrinterMarkDownTextView
    private lateinit var tvStatus: TextView
    private lateinit var btnLiveSse: TextView

    private lateinit var base: String
    private lateinit var tenant: String
    private lateinit var assistant: String
    private lateinit var promptToSend: String

    private var isStreaming = false

    fun startLiveSse(sessionId: String) {
        // Values sharing a key are merged by string concatenation; anything still pending is
        // flushed when the stream ends.
        val coalescer = Coalescer<String, String> { a, b -> a + b }
        val assistantMessageIds = mutableSetOf<String>()
        // Local to this call, so each live stream sends its prompt exactly once.
        var sseStarted = false

        scope.launch {
            streamApi.chatSse(base, tenant, sessionId, assistant, promptToSend)
                .onEach { event ->
                    // The prompt is sent only once the stream has delivered its first event
                    if (!sseStarted) {
                        sseStarted = true
                        // Launched as a child so sending runs alongside event collection instead
                        // of stalling it; the outer job waits for it.
                        launch { sendPrompt(sessionId) }
                    }
                    handleEvent(event, sessionId, assistantMessageIds, coalescer)
                }
                .catch { e ->
                    LogUtils.log("LiveSse", "sse error: ${e.message}")
                    withContext(Dispatchers.Main) {
                        tvStatus.text = "Live: SSE 错误 ${e.message}"
                    }
                }
                .onCompletion {
                    // Flush first so buffered text is delivered before the view is finalised.
                    coalescer.flush()
                    withContext(Dispatchers.Main) {
                        if (isStreaming) {
                            markdownView.k0(null)
                        }
                        btnLiveSse.text = "实时SSE"
                    }
                }
                .collect { }
        }
    }

    private suspend fun handleEvent(
        event: ConversationSse.ChatEvent,
        sessionId: String,
        assistantMessageIds: MutableSet<String>,
        coalescer: Coalescer<String, String>
    ) {
        val finished = ConversationSseMapper.handleSseEvent(event, coalescer, sessionId, assistantMessageIds)
        if (finished) {
            withContext(Dispatchers.Main) {
                tvStatus.text = "Live: 完成"
            }
        }
    }

    private suspend fun sendPrompt(sessionId: String) {
        try {
            serverApi.sendChatPrompt(base, tenant, sessionId, assistant, promptToSend)
            withContext(Dispatchers.Main) {
                tvStatus.text = "Live: prompt 已发送，等待流..."
            }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) {
                tvStatus.text = "Live: prompt 失败 ${e.message}"
            }
        }
    }
}
