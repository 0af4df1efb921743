/*
 * Shows a debug screen that renders assistant Markdown two ways: from a bundled SSE event log, and
 * live from a real chat session. On create, the views are bound and the raw log is parsed line by
 * line into parts and message roles. Those pick the user text, the longest reply and the longest
 * reasoning, which go into cards along with four fixed Markdown samples; a card hides itself when
 * its text is blank. The live button toggles liveJob, which creates a session, subscribes to the
 * event stream, sends the prompt after the first event and feeds assistant text deltas through a
 * Coalescer into renderStreamText on the main thread. onDestroy cancels both coroutine scopes'
 * work and calls onDestroy on every Markdown view.
 */
package com.baidu.dumate.activity.debug

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.conversation.data.Coalescer
import com.baidu.dumate.conversation.data.remote.ChatStreamApi
import com.baidu.dumate.conversation.data.remote.ConversationSse
import com.baidu.dumate.request.SessionCreateRequest
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.tzeditor.base.utils.LogUtils
import com.gallaren.afm.a_2
import com.gallaren.afm.markdown.widget.PrinterMarkDownTextView
import com.gallaren.afm.styles.f_2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MarkdownStreamDemoActivity : AppCompatActivity() {

    /**
     * One streamed part, keyed by its part id. Its type is fixed by whichever event creates the
     * entry first, and text is a mutable builder so deltas are appended in place while the entry
     * stays in the map.
     */
    private data class PartInfo(
        val partId: String,
        val messageId: String,
        val type: String,
        val text: StringBuilder = StringBuilder()
    )

    private lateinit var markdownView: PrinterMarkDownTextView
    private lateinit var reasoningView: PrinterMarkDownTextView
    private lateinit var tvUserMessage: TextView
    private lateinit var tvStatus: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var userMessageCard: View
    private lateinit var assistantCard: View
    private lateinit var reasoningCard: View
    private lateinit var btnAction: TextView
    private lateinit var btnLiveSse: TextView

    /**
     * Becomes true once the first coalesced text of a live run has been rendered; startLiveSse
     * resets it so each run takes the first-call branch of renderStreamText again.
     */
    private var streaming = false
    /**
     * Current live run. Its isActive state decides whether the live button starts or stops, and
     * both stopLiveSse and the session.idle event cancel it.
     */
    private var liveJob: Job? = null

    private lateinit var tableMarkdownView: PrinterMarkDownTextView
    private lateinit var imageMarkdownView: PrinterMarkDownTextView
    private lateinit var codeMarkdownView: PrinterMarkDownTextView
    private lateinit var blockquoteMarkdownView: PrinterMarkDownTextView
    private lateinit var cardTable: View
    private lateinit var cardImage: View
    private lateinit var cardCode: View
    private lateinit var cardBlockquote: View

    private fun bindViews() {
        markdownView = findViewById(R.id.markdownView)
        reasoningView = findViewById(R.id.reasoningView)
        tvUserMessage = findViewById(R.id.tvUserMessage)
        tvStatus = findViewById(R.id.tvStatus)
        scrollView = findViewById(R.id.scrollView)
        userMessageCard = findViewById(R.id.userMessageCard)
        assistantCard = findViewById(R.id.assistantCard)
        reasoningCard = findViewById(R.id.reasoningCard)
        btnAction = findViewById(R.id.btnAction)
        btnLiveSse = findViewById(R.id.btnLiveSse)

        // Samples
        tableMarkdownView = findViewById(R.id.tableMarkdownView)
        imageMarkdownView = findViewById(R.id.imageMarkdownView)
        codeMarkdownView = findViewById(R.id.codeMarkdownView)
        blockquoteMarkdownView = findViewById(R.id.blockquoteMarkdownView)
        cardTable = findViewById(R.id.cardTable)
        cardImage = findViewById(R.id.cardImage)
        cardCode = findViewById(R.id.cardCode)
        cardBlockquote = findViewById(R.id.cardBlockquote)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        btnAction.setOnClickListener { renderSampleEvents() }
        btnLiveSse.setOnClickListener {
            if (liveJob?.isActive == true) stopLiveSse() else startLiveSse()
        }
    }

    // ========== SSE 事件解析 ==========

    private fun renderSampleEvents() {
        tvStatus.text = "解析 SSE 事件流..."

        // An empty string means the resource could not be read, because readRawText swallows every
        // exception and returns empty.
        val raw = readRawText(R.raw.event_stream)
        if (raw.isEmpty()) {
            tvStatus.text = "错误: 未找到 event_stream.txt"
            return
        }

        // Both parsers scan the same raw text independently; each part carries a messageID that is
        // joined to the roles map by the lookup below.
        val parts = parseParts(raw)
        val roles = parseRoles(raw)

        var userText = ""
        var aiText = ""
        var reasoningText = ""

        for ((_, part) in parts) {
            // A part whose message never had a message.updated event gets an empty role, so it is
            // treated as assistant text.
            val role = roles[part.messageId] ?: ""
            // A part first created by a delta keeps the type unknown and matches neither branch,
            // so only parts first seen in a message.part.updated event can contribute here.
            when (part.type) {
                "text" -> {
                    val t = part.text.toString()
                    if (role == "user" && t.isNotBlank()) {
                        // If several user text parts exist, the last one in insertion order wins,
                        // since mutableMapOf keeps that order.
                        userText = t
                    } else if (role != "user" && t.isNotBlank() && t.length > aiText.length) {
                        // 取最终版本（最长的那版）
                        aiText = t
                    }
                }
                "reasoning" -> {
                    val t = part.text.toString()
                    // The longest reasoning version wins; for versions of 12 and 40 characters,
                    // the 40-character one is kept.
                    if (t.length > reasoningText.length) reasoningText = t
                }
            }
        }

        // Fallback: 如果 parts 解析失败，从原始文本提取
        if (userText.isEmpty()) userText = extractUserText(raw)
        // The fallbacks run only when the part-based pass found nothing for that role.
        if (aiText.isEmpty()) aiText = extractAssistantText(raw)

        tvStatus.text = "解析完成: 用户(${userText.length}字) + 推理(${reasoningText.length}字) + 回复(${aiText.length}字)"

        // 按钮标记
        btnAction.text = "重新渲染"

        // 用户消息
        tvUserMessage.text = userText
        userMessageCard.visibility = if (userText.isNotEmpty()) View.VISIBLE else View.GONE

        // 渲染 assistant 回复
        bindSection(markdownView, assistantCard, aiText)

        // 渲染 reasoning
        bindSection(reasoningView, reasoningCard, reasoningText)

        // 滚动到顶部
        scrollView.post { scrollView.scrollTo(0, 0) }

        // 渲染样本
        bindSamples()
    }

    /**
     * An updated event creates the entry and seeds its text only while the builder is still empty,
     * and each text delta is appended. For example, deltas "Hel" and "lo" for part p1 give
     * "Hello", and a later updated event carrying the full "Hello" is not appended a second time.
     */
    private fun parseParts(s: String): Map<String, PartInfo> {
        val m = mutableMapOf<String, PartInfo>()
        for (line in s.split("\n")) {
            // Lines without the data prefix, and lines that are not valid JSON, are skipped
            // instead of failing the whole parse.
            val j = stripDataPrefix(line) ?: continue
            val o = try { JSONObject(j) } catch (_: Exception) { continue }
            val t = o.optString("type", "")

            if (t == "message.part.updated") {
                val p = o.optJSONObject("properties")?.optJSONObject("part") ?: continue
                val id = p.optString("id", "")
                val type = p.optString("type", "")
                val txt = p.optString("text", "")
                val msgId = p.optString("messageID", "")
                // Parts without an id are dropped, since the id is the map key.
                if (id.isNotEmpty()) {
                    val part = m.getOrPut(id) { PartInfo(id, msgId, type) }
                    if (txt.isNotEmpty() && (type == "text" || type == "reasoning")) {
                        if (part.text.isEmpty()) part.text.append(txt)
                    }
                }
            } else if (t == "message.part.delta") {
                val props = o.optJSONObject("properties") ?: continue
                val f = props.optString("field", "")
                val d = props.optString("delta", "")
                val pid = props.optString("partID", "")
                val msgId = props.optString("messageID", "")
                if (f == "text" && d.isNotEmpty() && pid.isNotEmpty()) {
                    // A delta for a part not seen yet creates an entry typed unknown, holding the
                    // delta's messageID.
                    m.getOrPut(pid) { PartInfo(pid, msgId, "unknown") }.text.append(d)
                }
            }
        }
        return m
    }

    /**
     * Maps message id to role. A later message.updated for the same id overwrites the earlier one,
     * and the role may be an empty string.
     */
    private fun parseRoles(s: String): Map<String, String> {
        val m = mutableMapOf<String, String>()
        for (line in s.split("\n")) {
            val j = stripDataPrefix(line) ?: continue
            val o = try { JSONObject(j) } catch (_: Exception) { continue }
            if (o.optString("type") == "message.updated") {
                val info = o.optJSONObject("properties")?.optJSONObject("info") ?: continue
                val id = info.optString("id", "")
                val r = info.optString("role", "")
                if (id.isNotEmpty()) m[id] = r
            }
        }
        return m
    }

    /** Fallback: 从原始 SSE 文本提取用户问题 */
    private fun extractUserText(s: String): String {
        // Returns the first text part longer than 10 characters, whatever its role, so a text of
        // 10 characters or fewer is never returned.
        for (line in s.split("\n")) {
            val j = stripDataPrefix(line) ?: continue
            val o = try { JSONObject(j) } catch (_: Exception) { continue }
            if (o.optString("type") == "message.part.updated") {
                val p = o.optJSONObject("properties")?.optJSONObject("part") ?: continue
                val type = p.optString("type", "")
                val text = p.optString("text", "")
                val msgId = p.optString("messageID", "")
                if (type == "text" && text.length > 0 && text.length > 10) {
                    return text
                }
            }
        }
        return ""
    }

    /** Fallback: 从原始 SSE 文本提取最终回复（取最后一版） */
    private fun extractAssistantText(s: String): String {
        // best is overwritten on every match, so the result is the last non-empty text part in the
        // stream, from any role.
        var best = ""
        for (line in s.split("\n")) {
            val j = stripDataPrefix(line) ?: continue
            val o = try { JSONObject(j) } catch (_: Exception) { continue }
            if (o.optString("type").equals("message.part.updated")) {
                val p = o.optJSONObject("properties")?.optJSONObject("part") ?: continue
                val type = p.optString("type", "")
                val text = p.optString("text", "")
                if (type == "text" && text.length > 0) {
                    best = text  // 取最后一次（通常是完整版）
                }
            }
        }
        return best
    }

    private fun stripDataPrefix(s: String): String? {
        val t = s.trim()
        // Requires the exact prefix with one space after the colon; a line such as data:{...}
        // returns null and is skipped.
        return if (t.startsWith("data: ")) t.removePrefix("data: ") else null
    }

    private fun readRawText(rawResId: Int): String {
        return try {
            // use closes the stream even when reading throws, and the catch turns any failure into
            // an empty string.
            resources.openRawResource(rawResId).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (_: Exception) {
            ""
        }
    }

    // ========== 渲染 ==========

    private fun bindSamples() {
        // Each sample card is bound the same way as the reply, so a blank sample would hide its
        // card.
        bindSection(tableMarkdownView, cardTable, tableSample)
        bindSection(imageMarkdownView, cardImage, imageSample)
        bindSection(codeMarkdownView, cardCode, codeSample)
        bindSection(blockquoteMarkdownView, cardBlockquote, blockquoteSample)
    }

    private fun bindSection(markdownView: PrinterMarkDownTextView, card: View, markdown: String) {
        // isBlank also treats whitespace-only text as empty.
        if (markdown.isBlank()) {
            card.visibility = View.GONE
            return
        }
        card.visibility = View.VISIBLE
        markdownView.G(f_2.j(), null)
        markdownView.f0(15, 2)
        markdownView.h0(markdown)
    }

    /**
     * Sent as the prompt text in live mode and shown in the user card when a live run starts.
     */
    val userPrompt = "用一段中文 Markdown 介绍一下你自己，包含一个表格和一段代码块。"


    /**
     * trimIndent strips the shared leading indent so each table row starts at column zero.
     */
    val tableSample = """
        | 元素 | Markdown 语法 | 说明 |
        |------|-------------|------|
        | 标题 | # H1 ~ ###### H6 | 六级标题 |
        | 粗体 | **文字** | 加粗强调 |
        | 斜体 | *文字* | 倾斜强调 |
        | 删除线 | ~~文字~~ | 删除线效果 |
        | 列表 | - item / 1. item | 有序/无序列表 |
        | 行内代码 | `code` | 代码片段 |
        | 链接 | [文本](url) | 超链接 |
        | 图片 | ![alt](url) | 嵌入图片 |
    """.trimIndent()

    val imageSample = """
        | 格式 | 示例 |
        |------|------|
        | Markdown 图片 | ![示例图片](https://via.placeholder.com/400x200?text=Example+Image) |

        *注：图片渲染需要 AFM 库支持网络图片加载。如果图片无法加载，这是正常的 —— 取决于运行环境的网络策略和库的实现。*
    """.trimIndent()

    /**
     * ${'$'} inserts a literal dollar sign, so the Kotlin template inside the sample is not
     * interpolated by this raw string.
     */
    val codeSample = """
        ```kotlin
        // Kotlin 代码示例
        data class Person(
            val name: String,
            val age: Int
        )

        fun greet(person: Person): String {
            return when {
                person.age < 18 -> "Hello, young ${'$'}{person.name}!"
                else -> "Hello, ${'$'}{person.name}!"
            }
        }

        fun main() {
            val alice = Person("Alice", 25)
            val bob = Person("Bob", 15)
            println(greet(alice))
            println(greet(bob))
        }
        ```

        ```python
        # Python 代码示例
        def fibonacci(n):
            a, b = 0, 1
            for _ in range(n):
                yield a
                a, b = b, a + b

        print(list(fibonacci(10)))
        # 输出: [0, 1, 1, 2, 3, 5, 8, 13, 21, 34]
        ```

        ```json
        {
          "name": "Markdown 渲染",
          "version": "1.0.0",
          "features": ["表格", "代码块", "引用"],
          "enabled": true
        }
        ```
    """.trimIndent()

    val blockquoteSample = """
        > **引用块** 用于突出显示重要内容或引用外部资料。
        >
        > 支持跨越多行的引用内容，可以包含 *Markdown* 语法。
        >
        >> **嵌套引用** 通过 `>` 符号的层数实现嵌套效果。

        > 在编写文档时，合理使用引用块可以让内容结构更清晰。

        ---

        **Tip:** 引用块通常用于：
        1. 引用他人言论或资料
        2. 强调注意事项
        3. 展示示例说明
    """.trimIndent()



    // ========== Real SSE reuse ==========

    private suspend fun sendPrompt(sessionId: String) {
        // Both the send and the status update run inside runCatching, so any failure lands in
        // onFailure and is shown as a toast instead of escaping into the live job.
        runCatching {
            SessionPromptAsyncRequest().send(sessionId, SessionPromptAsyncRequest.Params(
                parts = listOf(SessionPromptAsyncRequest.TextPart(text = userPrompt))
            ))
            withContext(Dispatchers.Main) {
                tvStatus.text = "Live: prompt 已发送，等待回复..."
            }
        }.onFailure { error ->
            LogUtils.log("LiveSse", "prompt failed: ${error.message}")
            withContext(Dispatchers.Main) {
                tvStatus.text = "Live: prompt 发送失败"
                Toast.makeText(this@MarkdownStreamDemoActivity, "Prompt 发送失败: ${error.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun startLiveSse() {
        // Reset so the first coalesced text of this run takes the first-call branch in
        // renderStreamText.
        streaming = false
        tvUserMessage.text = userPrompt
        userMessageCard.visibility = View.VISIBLE
        assistantCard.visibility = View.VISIBLE
        tvStatus.text = "Live: 创建会话中..."
        btnLiveSse.text = "停止"

        // Text is appended per part id using appendText. The callback ignores the part id, so the
        // text of every part goes to the same reply view, and it always switches to the main
        // thread first.
        val coalescer = Coalescer<String, String>(lifecycleScope, 48L, appendText = { old, n -> old + n }) { pid, text ->
            withContext(Dispatchers.Main) { renderStreamText(text) }
        }

        liveJob = lifecycleScope.launch {
            runCatching {
                // A failure to create the session skips the stream entirely and goes straight to
                // onFailure below.
                val sessionId = SessionCreateRequest().createSession().id
                // lifecycleScope dispatches on the main thread, so views can be set here without
                // switching context.
                tvStatus.text = "Live: 会话 $sessionId，订阅 SSE..."

                // Filled from message.updated events for assistant messages; deltas of any other
                // message are dropped in processEvent.
                val assistantMsgIds = mutableSetOf<String>()
                var promptSent = false

                ChatStreamApi.events().onEach { event ->
                    if (!promptSent) { promptSent = true; launch { sendPrompt(sessionId) } }
                    processEvent(event, sessionId, assistantMsgIds, coalescer)
                }.catch { error ->
                    LogUtils.log("LiveSse", "sse error: ${error.message}")
                    withContext(Dispatchers.Main) {
                        tvStatus.text = "Live: SSE 错误 ${error.message}"
                        Toast.makeText(this@MarkdownStreamDemoActivity, "SSE 失败: ${error.message}", Toast.LENGTH_LONG).show()
                    }
                }.onCompletion {
                    // Runs on normal end, on error and on cancellation alike, including the cancel
                    // issued by session.idle, so the coalescer is cancelled and then flushed on
                    // every exit.
                    coalescer.cancel(); coalescer.flush()
                    // NonCancellable lets this switch run even after liveJob is cancelled; without
                    // it, withContext would throw at once and the label would not reset.
                    withContext(NonCancellable + Dispatchers.Main) { btnLiveSse.text = "实时SSE" }
                }.collect()
            }.onFailure { error ->
                if (error is CancellationException) throw error
                LogUtils.log("LiveSse", "live sse fatal: ${error.message}")
                tvStatus.text = "Live: 失败 ${error.message}"
                btnLiveSse.text = "实时SSE"
                Toast.makeText(this@MarkdownStreamDemoActivity, "Live SSE 失败: ${error.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun stopLiveSse() {
        // Clearing the reference makes the next button press start a new run.
        liveJob?.cancel(); liveJob = null
        btnLiveSse.text = "实时SSE"
        tvStatus.text = "Live: 已停止"
    }


    // ========== Lifecycle ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_markdown_stream_demo)
        a_2.a(this, null, null, null)
        bindViews()
        // The bundled log is rendered as soon as the screen opens.
        renderSampleEvents()
    }

    /**
     * The first call of a run uses p with false or h0, depending on I; every later call uses p
     * with true.
     */
    private fun renderStreamText(t: String) {
        if (!streaming) {
            streaming = true
            if (markdownView.I()) {
                markdownView.p(t, false)
            } else {
                markdownView.h0(t)
            }
        } else {
            markdownView.p(t, true)
        }
        // Posted so the scroll to the bottom happens after the updated text is laid out.
        scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
    }

    private suspend fun processEvent(
        event: ChatStreamApi.ChatStreamEvent, sessionId: String,
        assistantMsgIds: MutableSet<String>, coalescer: Coalescer<String, String>) {
        // Data that is not valid JSON drops the event silently.
        val obj = runCatching { JSONObject(event.data) }.getOrElse { return }
        when (obj.optString("type")) {
            "message.updated" -> {
                val info = obj.optJSONObject("properties")?.optJSONObject("info") ?: return
                // Events from other sessions are ignored, because the stream is not limited to
                // this session.
                if (info.optString("sessionID") != sessionId) return
                if (info.optString("role") == "assistant") assistantMsgIds += info.optString("id")
            }
            "message.part.delta" -> {
                val props = obj.optJSONObject("properties") ?: return
                if (props.optString("sessionID") != sessionId) return
                if (props.optString("field") != "text") return
                // A delta is kept only if its message.updated with the assistant role arrived
                // earlier; otherwise it is dropped.
                if (props.optString("messageID") !in assistantMsgIds) return
                val partId = props.optString("partID"); if (partId.isEmpty()) return
                val delta = props.optString("delta"); if (delta.isEmpty()) return
                coalescer.append(partId, delta)
            }
            "session.idle" -> {
                // Pending text is flushed before the status changes. Cancelling liveJob ends
                // collection, which then runs onCompletion.
                if (obj.optJSONObject("properties")?.optString("sessionID") == sessionId) {
                    coalescer.flush()
                    withContext(Dispatchers.Main) { tvStatus.text = "Live: 完成" }
                    liveJob?.cancel()
                }
            }
            "session.error" -> withContext(Dispatchers.Main) { tvStatus.text = "Live: session error" }
        }
    }

    override fun onDestroy() {
        // liveJob runs in lifecycleScope, while scope is a separate MainScope used only by the
        // startLiveSse overload.
        liveJob?.cancel()
        scope.cancel()
        markdownView.onDestroy()
        reasoningView.onDestroy()
        tableMarkdownView.onDestroy()
        imageMarkdownView.onDestroy()
        codeMarkdownView.onDestroy()
        blockquoteMarkdownView.onDestroy()
        super.onDestroy()
    }

    private val streamApi = ChatStreamApi()
    private val serverApi = LlmServerApi()
    /**
     * Owns the coroutine of startLiveSse(sessionId) and is cancelled in onDestroy.
     */
    private val scope = MainScope()

    /**
     * These must be assigned before startLiveSse(sessionId) runs; reading an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var base: String
    private lateinit var tenant: String
    private lateinit var assistant: String
    private lateinit var promptToSend: String

    /**
     * Read only in the overload's onCompletion, to decide whether k0(null) is called.
     */
    private var isStreaming = false

    /**
     * Streams an existing session through chatSse in scope rather than lifecycleScope, so liveJob
     * does not track it and scope.cancel in onDestroy is what ends it early.
     */
    fun startLiveSse(sessionId: String) {
        val coalescer = Coalescer<String, String> { a, b -> a + b }
        val assistantMessageIds = mutableSetOf<String>()
        var sseStarted = false

        scope.launch {
            streamApi.chatSse(base, tenant, sessionId, assistant, promptToSend)
                .onEach { event ->
                    // The prompt is sent only once the stream has delivered its first event
                    if (!sseStarted) {
                        sseStarted = true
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
                    // Flushes pending text before the main-thread cleanup; unlike the other path,
                    // this block has no NonCancellable guard.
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
        // ConversationSseMapper decides from the event whether the session is finished. Only the
        // status text changes, and nothing here cancels the stream.
        val finished = ConversationSseMapper.handleSseEvent(event, coalescer, sessionId, assistantMessageIds)
        if (finished) {
            withContext(Dispatchers.Main) {
                tvStatus.text = "Live: 完成"
            }
        }
    }
}
