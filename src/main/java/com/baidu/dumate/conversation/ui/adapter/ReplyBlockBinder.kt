package com.baidu.dumate.conversation.ui.adapter

import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ReplyBlock
import com.baidu.dumate.conversation.send.HtmlSelection
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.dialog.HtmlCardMenuPopup
import com.baidu.dumate.conversation.ui.export.HtmlExportManager
import com.baidu.dumate.conversation.ui.markdown.block.MarkdownBlockContainerView
import com.baidu.dumate.conversation.ui.projection.RevealPhase
import com.baidu.dumate.conversation.ui.view.HtmlContentWebView
import com.baidu.dumate.conversation.ui.view.PhotoSolveAnswerView
import com.baidu.dumate.conversation.ui.view.RateLimitCardView
import com.baidu.dumate.util.FileDownloader
import com.baidu.tzeditor.base.utils.ToastUtils
import tool.render.ToolRegistry

/**
 * Renders one reply of an assistant block into the reply holder's container: its tool steps,
 * markdown text, photo-solve answers, HTML card, exported files, app cards and rate-limit card. Events go to the [ReplyBlockHost].
 */
class ReplyBlockBinder(
    private val container: LinearLayout,
    private val host: ReplyBlockHost,
) {
    /** What the binder asks of, and reports to, the holder it renders for. */
    interface ReplyBlockHost {
        fun onPendingApp(url: String)
        fun onAppClicked(app: Part.McpAppPart)
        fun onSelectText(text: String?)
        fun onSendPrompt(text: String, selection: HtmlSelection?, type: PassiveAskType?)
        fun onSelectIndex(blockId: String, index: Int)
        fun onCardShown(filePath: String, filename: String, suffix: String)
        fun onCardExposed(cardId: String, messageId: String, content: String?)
        fun onRequestAnswers(
            blockId: String,
            index: Int,
            parts: List<Part>,
            extra: String?,
            shouldSend: Boolean,
            keepInput: Boolean,
            onSent: (() -> Unit)?,
        )
        fun onReplyStarted(query: String, traceId: String)
        fun onRateLimitRetry()
        fun onShareReply(blockId: String)
        fun getTraceId(): String
        fun getModelName(): String?
        fun getHeaderText(): String
        fun getQuery(): String?
        fun isFullScreen(): Boolean
        fun isLocked(): Boolean
        fun isRunning(): Boolean
        fun getBlockId(): String
        fun isCompact(): Boolean
        fun isQuotaLimited(): Boolean
        fun getThrottleInfo(): PointsQuotaBean.ModelThrottleInfo
        fun onContentChanged()
        fun onRevealDone(replyId: String)
        fun onFileOpened(filePath: String, filename: String, suffix: String, title: String)
        fun isStreaming(): Boolean
        fun canRetry(): Boolean
    }

    private class Binding(
        val reply: ReplyBlock,
        val blockId: String,
        val replyIndex: Int,
        val isFirstReply: Boolean,
        val isLastReply: Boolean,
        val photoSolveSelectedIndex: Int,
        val revealFrontierChars: Int,
        val revealPhase: RevealPhase,
    )

    private val context = container.context
    private var binding: Binding? = null
    private var markdownView: MarkdownBlockContainerView? = null
    private var htmlView: HtmlContentWebView? = null
    private var boundHtml: String? = null
    private var photoSolveView: PhotoSolveAnswerView? = null
    /** The HTML card's long-press menu: save as image, download the page, share the reply as a web page. */
    private val htmlMenu = HtmlCardMenuPopup(context, ::saveHtmlImage, ::downloadHtml) { binding?.let { host.onShareReply(it.blockId) } }
    /** Step, file and card rows; rebuilt on each bind. */
    private val rows = mutableListOf<View>()

    fun bindReplyBlock(
        reply: ReplyBlock,
        blockId: String,
        replyIndex: Int,
        isFirstReply: Boolean,
        isLastReply: Boolean,
        photoSolveSelectedIndex: Int,
        revealFrontierChars: Int,
        revealPhase: RevealPhase,
    ) {
        val current = Binding(
            reply, blockId, replyIndex, isFirstReply, isLastReply,
            photoSolveSelectedIndex, revealFrontierChars, revealPhase,
        )
        binding = current
        clearRows()
        // Tool steps first, each as its label and, where the tool offers one, its own card.
        var stepIndex = 0
        for (part in reply.toolParts) {
            if (part !is Part.ToolPart) continue
            addRow(textRow(ToolRegistry.describe(part), 14f).apply { setOnClickListener { openSteps(current) } }, stepIndex++)
            ToolRegistry.render(context, part)?.let { addRow(it, stepIndex++) }
        }
        bindMarkdown(current)
        // A text shown whole reports its reveal done at once and the host rebinds the reply inside bindMarkdown; that bind drew the rest.
        if (binding !== current) return
        bindPhotoSolve(current)
        bindHtml(reply)
        for (file in reply.fileExports) {
            addRow(textRow(file.filename, 15f).apply {
                setOnClickListener { host.onCardShown(file.path, file.filename, file.suffix) }
            })
        }
        for (app in reply.appCards) {
            addRow(textRow(app.name, 15f).apply { setOnClickListener { host.onAppClicked(app) } })
        }
        reply.statusLabel?.let { addRow(textRow(it, 13f)) }
        // A rate-limit part: the resource card, or the strategy card with its wait and upgrade; other codes show none.
        when (reply.cardPart?.rateLimit?.code) {
            "ResourceLimit" -> addRow(RateLimitCardView(context).apply { showResourceLimit() })
            "StrategyLimit" -> addRow(RateLimitCardView(context).apply { showRateLimit(host.getThrottleInfo()) { host.onRateLimitRetry() } })
        }
    }

    /** A tapped step: the reply's steps in the execution-detail sheet (reasoning as its title). */
    private fun openSteps(b: Binding) = host.onRequestAnswers(
        b.blockId, b.replyIndex, b.reply.stepParts,
        b.reply.reasoningParts.joinToString("\n\n") { it.text }.ifEmpty { null },
        b.reply.isStepsCompleted, host.isCompact(), null,
    )

    /** A preparing reply: only its status line. */
    fun bindHeader(headerIdentity: String, statusDescription: String?) {
        binding = null
        releaseMarkdown()
        releasePhotoSolve()
        htmlView?.visibility = View.GONE
        clearRows()
        addRow(textRow(statusDescription ?: "", 14f).apply { tag = headerIdentity })
    }

    /** Shows the whole markdown text at once. */
    fun refreshMarkdown() {
        markdownView?.revealAll()
    }

    fun releaseViews() {
        binding = null
        releaseMarkdown()
        releasePhotoSolve()
        htmlView?.let { container.removeView(it) }
        htmlView = null
        boundHtml = null
        clearRows()
    }

    fun dispatchVisibleCards(itemView: View, widthSpec: Int, heightSpec: Int) {
        itemView.measure(widthSpec, heightSpec)
    }

    /** Binds the last reply again, e.g. once its reveal finished. */
    fun rebindPending() {
        val b = binding ?: return
        bindReplyBlock(
            b.reply, b.blockId, b.replyIndex, b.isFirstReply, b.isLastReply,
            b.photoSolveSelectedIndex, b.revealFrontierChars, b.revealPhase,
        )
    }

    private fun bindMarkdown(b: Binding) {
        val text = b.reply.mainText
        if (text.isNullOrEmpty()) {
            releaseMarkdown()
            return
        }
        val view = markdownView ?: MarkdownBlockContainerView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            container.addView(it)
            markdownView = it
        }
        view.setOnContentApplied { host.onContentChanged() }
        val replyId = b.reply.id
        view.setOnRevealCompleted { host.onRevealDone(replyId) }
        // Only a reply that is animating reveals its blocks one by one; a settled one shows at once.
        val streaming = b.revealPhase == RevealPhase.ANIMATING
        view.render("${b.blockId}:$replyId", text, streaming, b.reply.isTextCompleted || !host.isRunning())
    }

    /** A photo-solve reply: a tab per question; a tapped tab is kept by the host and binds that question's answer. */
    private fun bindPhotoSolve(b: Binding) {
        val group = b.reply.photoSolve ?: return releasePhotoSolve()
        val view = photoSolveView ?: PhotoSolveAnswerView(context).also {
            container.addView(it)
            photoSolveView = it
        }
        view.onSelect = { index -> host.onSelectIndex(b.blockId, index) }
        view.onContentHeightChanged = { host.onContentChanged() }
        view.bind(group, "${b.blockId}:${b.reply.id}", host.isRunning(), b.photoSolveSelectedIndex)
    }

    private fun releasePhotoSolve() {
        photoSolveView?.let {
            it.resetState()
            container.removeView(it)
        }
        photoSolveView = null
    }

    private fun bindHtml(reply: ReplyBlock) {
        val html = reply.htmlContent
        if (html.isNullOrEmpty()) {
            htmlView?.visibility = View.GONE
            return
        }
        val view = htmlView ?: HtmlContentWebView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            it.setOnSendPrompt { prompt -> host.onSendPrompt(prompt, null, null) }
            it.setOnHeightApplied { host.onContentChanged() }
            val down = FloatArray(2)
            it.setOnTouchListener { _, e -> if (e.actionMasked == MotionEvent.ACTION_DOWN) { down[0] = e.rawX; down[1] = e.rawY }; false }
            it.setOnLongClickListener { v -> htmlMenu.show(v, down[0], down[1]); true }
            container.addView(it)
            htmlView = it
        }
        view.visibility = View.VISIBLE
        if (boundHtml != html) {
            boundHtml = html
            view.loadHtml(html)
        }
    }

    /** The card drawn offscreen, as wide as the reply, as a long image into the gallery. */
    private fun saveHtmlImage() {
        val view = htmlView ?: return
        HtmlExportManager.startExport(boundHtml ?: return, htmlFileName("png"), container.width, view.height) { saved ->
            ToastUtils.show(if (saved) R.string.image_viewer_saved else R.string.image_viewer_save_failed)
        }
    }

    /** The card's page saved as an HTML file in the downloads. */
    private fun downloadHtml() {
        val html = boundHtml ?: return
        FileDownloader.getExecutor().execute {
            val saved = runCatching { FileDownloader.saveTextFile(context, htmlFileName("html"), html) }.isSuccess
            ToastUtils.show(if (saved) R.string.file_download_success else R.string.file_download_fail)
        }
    }

    private fun htmlFileName(extension: String) =
        (binding?.reply?.htmlName?.substringBeforeLast('.') ?: context.getString(R.string.app_name)) + ".$extension"

    private fun releaseMarkdown() {
        markdownView?.let {
            it.release()
            container.removeView(it)
        }
        markdownView = null
    }

    private fun textRow(text: String, sizeSp: Float): TextView = TextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        this.text = text
    }

    /** Appends the row, or inserts it at [index] (the steps stand above the text). */
    private fun addRow(view: View, index: Int = -1) {
        rows += view
        container.addView(view, index)
    }

    private fun clearRows() {
        rows.forEach { container.removeView(it) }
        rows.clear()
    }
}
