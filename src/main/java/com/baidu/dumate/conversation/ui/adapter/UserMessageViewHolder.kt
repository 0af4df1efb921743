/*
 * Renders one user message row: a text bubble that collapses to five lines behind a rotating
 * expand button, and a horizontal strip with quote cards first, then image cards, then file cards.
 * bind() rebuilds the strip only when the joined keys of the quotes or attachments change;
 * otherwise it rebinds the existing child views by index. Image URLs come either directly from the
 * part's url or from presigning its preview key on an IO thread. Resolved URLs go into a
 * per-holder cache with an elapsed-time TTL. Async results return on the main thread through one
 * scope shared by all holders, and the thumbnail tag and attachment checks stop a recycled holder
 * from being updated.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.content.Context
import android.os.SystemClock
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.camera.PhotoTraceLogger
import com.baidu.dumate.bos.BosUploader
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.ui.action.MessageArea
import com.baidu.dumate.conversation.ui.action.TextSelectionHelper
import com.baidu.dumate.conversation.ui.preview.ImageViewerActivity
import com.baidu.dumate.conversation.ui.preview.ImageViewerArgs
import com.baidu.dumate.conversation.ui.preview.ImageViewerItem
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.tzeditor.base.utils.AppLogger
import com.bumptech.glide.Glide
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop as CircleCropTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners as RoundedCornersTransformation

/**
 * 用户消息气泡 ViewHolder：渲染消息文本，以及引用与附件卡片流。
 */
class UserMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val bubbleContainer: View = view.findViewById(R.id.userBubbleContainer)
    /**
     * Public so the text selection setup in init and other callers can reach the same TextView.
     */
    val textView: TextView = view.findViewById(R.id.tvUserText)
    private val expandButton: ImageView = view.findViewById(R.id.btnUserExpand)
    private val fileScrollView: HorizontalScrollView = view.findViewById(R.id.fileScrollView)
    private val fileCardContainer: LinearLayout = view.findViewById(R.id.fileCardContainer)
    /**
     * Its visibility is toggled only by setInteractionBlocked.
     */
    private val interactionBlocker: View = view.findViewById(R.id.userShareInteractionBlocker)

    /**
     * Reset to false on every bind that has text, so a recycled holder never keeps the previous
     * message's expanded state.
     */
    private var expanded = false
    /**
     * True only while the selection helper's expand callback is clicking the button, so
     * toggleExpand can skip the diagnostic record for that click.
     */
    private var performingClick = false
    /**
     * Holds the imageKey list from the last rebuild, while previousQuoteKeys holds the quoteKey
     * list; bind compares both lists to decide whether to rebuild.
     */
    internal var currentQuoteKeys: List<String> = emptyList()
    private var previousQuoteKeys: List<String> = emptyList()
    /**
     * 缓存 `预览键 → CachedUrl(url, resolvedAtMs)`，条目 55min 后过期。
     * 条目过期后调用 [getCachedUrl] 会删除并返回 null。
     */
    private val urlCache = mutableMapOf<String, CachedUrl>()

    /**
     * resolvedAtMs uses SystemClock.elapsedRealtime, so changes to the wall clock do not affect
     * the TTL check.
     */
    private data class CachedUrl(val url: String, val resolvedAtMs: Long)

    /**
     * 正在等待 presign 的预览键集合。
     * 用于避免同一张图重复发起 presignUrl 请求。
     */
    private val pendingPreviewKeys = mutableSetOf<String>()

    init {
        // 注册文本选择，声明自己是"查询区"
        TextSelectionHelper.attachTo(textView, area = MessageArea.QUERY)

        // 展开回调：未展开且展开按钮可见时，代为点击展开按钮。
        TextSelectionHelper.setExpandTag(textView) {
            // The callback returns true only if it actually clicked the button. It returns false
            // when the text is already expanded or the button is hidden.
            var clicked = false
            if (!expanded && expandButton.visibility == View.VISIBLE) {
                performingClick = true
                try {
                    expandButton.performClick()
                    clicked = true
                } finally {
                    // The finally block clears the flag even if the click throws, so later user
                    // clicks are still recorded.
                    performingClick = false
                }
            }
            clicked
        }
    }

    fun bind(msg: MessageInfo, onQuoteClick: ((Part.QuoteItem) -> Unit)?) {
        // 1. 渲染文本
        val content = MessageTextExtractor.extractText(msg)
        // Empty text hides the whole bubble and leaves the expand state and listener untouched.
        if (content.isNotEmpty()) {
            bubbleContainer.visibility = View.VISIBLE
            textView.text = content
            // These resets undo the rotation, the line limit and any running animation left by the
            // message this holder showed before.
            expanded = false
            textView.maxLines = 5
            expandButton.animate().cancel()
            expandButton.rotation = 0f
            expandButton.visibility = View.GONE
            // Posted so the new text has been laid out before the line count and ellipsis are
            // read.
            textView.post {
                updateExpandButton()
            }
            expandButton.setOnClickListener { v ->
                toggleExpand(v)
            }
        } else {
            bubbleContainer.visibility = View.GONE
        }

        // 2. 收集引用与附件项
        val quoteQuoteParts = msg.parts.filterIsInstance<Part.QuotePart>()
        val quoteItems = quoteQuoteParts.flatMap { it.quotes }
        val fileParts = msg.parts.filterIsInstance<Part.FilePart>()
        val quoteCardKeys = quoteItems.map { quoteKey(it) }
        val imageCardKeys = fileParts.map { imageKey(it) }
        // Example: rebinding the same message gives identical key lists, so this is false and the
        // existing cards are reused. A different quote or attachment changes a joined key and
        // forces a rebuild.
        val needsRebuild = quoteCardKeys != previousQuoteKeys || imageCardKeys != currentQuoteKeys

        if (!needsRebuild) {
            // The quote count is the offset because quote cards occupy the first child indices.
            bindAttachments(fileParts, quoteItems.size)
        } else {
            previousQuoteKeys = quoteCardKeys
            currentQuoteKeys = imageCardKeys

            // 在清空容器前，先清理不再存在的缓存条目
            val activePreviewKeys = fileParts.map { cacheKeyOf(it) }.toSet()
            // Keys come from cacheKeyOf, the same function cacheUrl uses. This drops cached URLs
            // for parts that are not in this message.
            urlCache.keys.retainAll(activePreviewKeys)

            // Cards are re-added in a fixed order: quotes, then images, then files.
            // bindAttachments relies on that index layout.
            fileCardContainer.removeAllViews()

            // 引用消息排在附件之前，作为用户上下文提示则在最前。
            for (item in quoteItems) {
                fileCardContainer.addView(createQuoteCard(item, onQuoteClick))
            }

            // 图片优先，其次文件，顺序稳定。
            val (images, files) = fileParts.partition { isImage(it) }
            for (fp in images) {
                fileCardContainer.addView(createImageCard(fp))
            }
            for (fp in files) {
                fileCardContainer.addView(createFileCard(fp))
            }
            // Posted so fullScroll runs after the new children are measured.
            fileScrollView.post {
                scrollFilesToEdge(quoteItems)
            }
        }

        // 仅当本次消息完全没有附件时才清空 urlCache
        if (fileParts.isEmpty()) {
            // Runs on both paths. A message without file parts therefore never reuses URLs cached
            // for an earlier message.
            urlCache.clear()
        }

        // The strip is hidden only when the message has neither quotes nor file parts.
        fileScrollView.visibility = if (quoteItems.isEmpty() && fileParts.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 设置消息气泡区域是否拦截交互。
     */
    fun setInteractionBlocked(blocked: Boolean) {
        interactionBlocker.visibility = if (blocked) View.VISIBLE else View.GONE
    }

    private fun updateExpandButton() {
        val layout: Layout? = textView.layout
        // The button shows if the layout has more than five lines or its last line is ellipsized.
        // Before the first layout, layout is null and only lineCount counts.
        val shouldShowExpand = textView.lineCount > 5 || layout != null && layout.getEllipsisCount(layout.lineCount - 1) > 0
        expandButton.visibility = if (shouldShowExpand) View.VISIBLE else View.GONE
    }

    private fun toggleExpand(expandButton: View) {
        if (!performingClick) {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.CHAT_USER_MESSAGE,
                DiagnosticUiRecorder.Target.USER_EXPAND
            )
        }
        expanded = !expanded
        // Expanding lifts the line limit entirely; collapsing goes back to five lines.
        textView.maxLines = if (expanded) Int.MAX_VALUE else 5
        // The arrow rotates to 90 degrees when expanded and back to 0 when collapsed, over 200 ms.
        expandButton.animate()
            .rotation(if (expanded) 90f else 0f)
            .setDuration(200)
            .start()
    }

    /**
     * 滚动卡片流：没有引用卡片时滚到右端，有引用卡片时滚到左端（引用卡排在首位）。
     */
    private fun scrollFilesToEdge(quoteItems: List<Part.QuoteItem>) {
        val direction = if (quoteItems.isEmpty()) {
            View.FOCUS_RIGHT
        } else {
            View.FOCUS_LEFT
        }
        // Quote cards come first, so FOCUS_LEFT shows them. Without quotes, FOCUS_RIGHT shows the
        // last attachment.
        fileScrollView.fullScroll(direction)
    }

    /**
     * 在不重建视图的情况下，重新绑定 fileCardContainer 中已有的文件卡片。
     *
     * 引用卡片排在图片卡片之前，作为用户上下文提示首先呈现；
     * 图片卡在内部仍优先于文件卡。
     *
     * @param quoteOffset 引用卡片的数量（用于跳过已有的引用视图索引）
     */
    private fun bindAttachments(fileParts: List<Part.FilePart>, quoteOffset: Int) {
        // Uses the same partition and concatenation as the rebuild, so ordered[i] matches the
        // child at quoteOffset + i.
        val (images, files) = fileParts.partition { isImage(it) }
        val ordered: List<Part.FilePart> = images + files

        for (i in ordered.indices) {
            val cardIndex = quoteOffset + i
            // A missing child at that index is skipped rather than inflated.
            val childView = fileCardContainer.getChildAt(cardIndex) ?: continue
            val filePart = ordered[i]
            // Every attachment card gets this listener; openPreview returns early for non-images.
            childView.setOnClickListener { v: View -> handleImageClick(filePart, v) }
            // Image thumbnails are not reloaded here. Only file cards get their icon, name and
            // type label refreshed.
            if (!isImage(filePart)) {
                bindFileCard(childView, filePart)
            }
        }
    }

    private fun isImage(fp: Part.FilePart): Boolean {
        // Example: mime "application/pdf" with a non-empty preview gives false, because a
        // non-empty non-image mime decides first. An empty mime with a preview gives true. An
        // empty mime, no preview and a url containing "image" also gives true.
        val mimeType = fp.mime.lowercase(Locale.ROOT)
        return when {
            mimeType.startsWith("image/") -> true
            mimeType.isNotEmpty() -> false
            fp.preview.isNotEmpty() -> true
            fp.url.lowercase(Locale.ROOT).contains("image") -> true
            else -> false
        }
    }

    private fun createFileCard(filePart: Part.FilePart): View {
        // attachToRoot is false; the caller adds the card to the container.
        val cardView = LayoutInflater.from(itemView.context).inflate(R.layout.item_file_attachment_card, fileCardContainer, false)
        bindFileCard(cardView, filePart)
        return cardView
    }

    private fun bindFileCard(cardView: View, fp: Part.FilePart) {
        val fileIconView = cardView.findViewById<ImageView>(R.id.ivFileIcon)
        val fileNameView = cardView.findViewById<TextView>(R.id.tvFileName)
        val fileInfoView = cardView.findViewById<TextView>(R.id.tvFileInfo)
        val fileName = fp.filename

        // 所有文件类型统一按扩展名匹配图标
        fileIconView.setImageResource(
            FileDisplayFormatter.resolveIconByExtension(fileName)
        )

        // Parts with an empty filename get a fixed placeholder name.
        fileNameView.text = fileName.ifEmpty { "未命名文件" }
        fileInfoView.text = fileTypeLabel(fp)
    }

    /**
     * 从 callId 或 errorMessage 中提取文件类型标签
     */
    private fun fileTypeLabel(fp: Part.FilePart): String {
        // 优先用文件名的扩展名，其次用 errorMessage (MIME type)
        val ext = fp.filename.substringAfterLast('.', "")
        // Example: "report.final.pdf" gives "PDF". "README" with mime "text/plain" gives "PLAIN".
        // A name ending in "." has an empty extension and falls through to the mime.
        if (ext.isNotEmpty()) return ext.uppercase(Locale.ROOT)
        val mime = fp.mime
        val sub = mime.substringAfterLast('/', "")
        if (sub.isNotEmpty()) return sub.uppercase(Locale.ROOT)
        // Reached when there is neither an extension nor a mime subtype.
        return "文件"
    }

    /**
     * 点击附件卡片：图片时记录诊断事件，然后尝试打开预览。
     */
    private fun handleImageClick(fp: Part.FilePart, clickedView: View) {
        // Only image parts are recorded; openPreview ignores everything else.
        if (isImage(fp)) {
            DiagnosticUiRecorder.record(
                DiagnosticUiRecorder.Surface.CHAT_USER_MESSAGE,
                DiagnosticUiRecorder.Target.IMAGE_PREVIEW
            )
        }
        openPreview(fp)
    }

    private fun createImageCard(filePart: Part.FilePart): View {
        val imageView = LayoutInflater.from(itemView.context)
            .inflate(R.layout.item_image_attachment_card, fileCardContainer, false)
        val imageThumbnail = imageView.findViewById<ImageView>(R.id.ivThumbnail)

        // 先显示占位图标；tag 用于异步回调时校验视图是否已被复用
        imageThumbnail.setImageResource(R.drawable.ic_file_type_image)
        // The part id is stored as the tag. The async presign in resolveThumbnailUrl compares it
        // before loading, so a reused view keeps its current image.
        imageThumbnail.tag = filePart.id
        imageView.setOnClickListener { v -> handleImageCardClick(filePart, v) }

        // A direct URL loads immediately. Otherwise null comes back and any load happens later
        // from the coroutine.
        val url = resolveThumbnailUrl(filePart, imageThumbnail, R.drawable.ic_file_type_image)
        if (url != null) {
            loadThumbnail(imageThumbnail, url, R.drawable.ic_file_type_image)
        }

        return imageView
    }

    private fun handleImageCardClick(filePart: Part.FilePart, clickedView: View) {
        // Records unconditionally, since only image cards created in the rebuild use this handler.
        DiagnosticUiRecorder.record(
            DiagnosticUiRecorder.Surface.CHAT_USER_MESSAGE,
            DiagnosticUiRecorder.Target.IMAGE_PREVIEW
        )
        openPreview(filePart)
    }

    private fun createQuoteCard(item: Part.QuoteItem, onQuoteClick: ((Part.QuoteItem) -> Unit)?): View {
        val cardView = LayoutInflater.from(itemView.context)
            .inflate(R.layout.item_user_quote_card, fileCardContainer, false)
        cardView.findViewById<TextView>(R.id.tvQuoteText).text = item.text
        cardView.setOnClickListener { v -> handleQuoteClick(item, onQuoteClick, v) }
        return cardView
    }

    private fun handleQuoteClick(
        item: Part.QuoteItem,
        onQuoteClick: ((Part.QuoteItem) -> Unit)?,
        quoteCardView: View
    ) {
        // Clicks on quotes with no source message id, or with no callback, do nothing.
        if (item.sourceMessageID != null && onQuoteClick != null) {
            onQuoteClick(item)
        }
    }

    private fun getCachedUrl(fp: Part.FilePart): String? {
        val key = cacheKeyOf(fp)
        val entry = urlCache[key] ?: return null
        val ageMs = SystemClock.elapsedRealtime() - entry.resolvedAtMs
        // TTL is 3,300,000 ms. Example: an entry resolved at 1,000,000 ms and read at 4,400,000 ms
        // is 3,400,000 ms old, so it is removed and null returned. An age exactly at the TTL is
        // still used.
        if (ageMs > PRESIGN_CACHE_TTL_MS) {
            // 已过期：删除缓存
            urlCache.remove(key)
            return null
        }
        return entry.url
    }

    private fun getDirectUrl(fp: Part.FilePart): String? {
        // status 已是可直接访问的地址（http/https/data:）时直接使用，无需 presignUrl()。
        val preview = fp.url
        // The prefix checks are case-sensitive. Any other url value, such as an empty string or a
        // bare key, gives null.
        if (preview.startsWith("http://") ||
            preview.startsWith("https://") ||
            preview.startsWith("data:")
        ) {
            return preview
        }
        return null
    }

    private fun cacheUrl(fp: Part.FilePart, url: String) {
        // Overwrites any existing entry for the key and restarts its age at the current elapsed
        // time.
        urlCache[cacheKeyOf(fp)] = CachedUrl(url, SystemClock.elapsedRealtime())
    }

    /**
     * 记录 viewer 无法取到 URL 的异常。
     */
    private fun logMissingUrl(fp: Part.FilePart, stage: String) {
        // The stage string tells which path in openPreview failed to get a URL.
        PhotoTraceLogger.reportAnomaly(
            "viewer_no_url",
            "stage=$stage id=${fp.id} preview=${fp.preview} url=${fp.url}"
        )
    }

    /** 缓存 key：优先用预览键，无预览键时退回消息ID */
    private fun cacheKeyOf(fp: Part.FilePart): String = fp.preview.ifEmpty { fp.id }

    private fun quoteKey(item: Part.QuoteItem): String {
        // Null source fields become empty strings, so null and "" produce the same key.
        return listOf(item.text, item.sourceMessageID.orEmpty(), item.sourceRole.orEmpty()).joinToString("|")
    }

    private fun imageKey(fp: Part.FilePart): String {
        // Example: preview "", filename "a.png", mime "image/png" gives "|a.png|image/png|a.png".
        // The id only contributes when preview, filename and mime are all empty.
        return listOf(
            fp.preview,
            fp.filename,
            fp.mime,
            pickSourceUri(fp)
        ).joinToString("|")
    }

    /**
     * 选取附件的来源标识。
     *
     * 优先级：
     * 1. [Part.FilePart.inputDescription]
     * 2. [Part.FilePart.callId]
     * 3. [Part.FilePart.errorMessage]
     * 4. 退回 [Part.FilePart.id]
     */
    private fun pickSourceUri(fp: Part.FilePart): String {
        // Returns the first non-empty value in the order preview, filename, mime, then id.
        return when {
            fp.preview.isNotEmpty() -> fp.preview
            fp.filename.isNotEmpty() -> fp.filename
            fp.mime.isNotEmpty() -> fp.mime
            else -> fp.id
        }
    }

    /**
     * 解析缩略图可用的 URL。
     *
     * 有直接 URL 时缓存并返回；否则若有预览键，异步 presignUrl()，
     * 结果返回且视图未被复用时缓存并加载缩略图，本次返回 null。
     */
    private fun resolveThumbnailUrl(
        fp: Part.FilePart,
        targetImageView: ImageView,
        placeholderRes: Int
    ): String? {
        val directUrl = getDirectUrl(fp)
        if (directUrl != null) {
            // A direct URL is cached and returned synchronously, and no presign is made.
            cacheUrl(fp, directUrl)
            return directUrl
        }

        val previewKey = fp.preview
        // With no direct URL and no preview key, nothing is loaded and the placeholder stays.
        if (previewKey.isNotEmpty()) {
            val expectedTag = fp.id
            // Thumbnail presigns are not deduplicated through pendingPreviewKeys; each created
            // image card may start its own request.
            mainScope.launch {
                val url = withContext(Dispatchers.IO) {
                    BosUploader.presignUrl(previewKey)
                }
                // The tag is checked after the IO call because the view may have been rebound to
                // another part by then.
                if (targetImageView.tag != expectedTag) {
                    return@launch
                }
                // A null or empty presign result leaves the placeholder in place.
                if (!url.isNullOrEmpty()) {
                    cacheUrl(fp, url)
                    loadThumbnail(targetImageView, url, placeholderRes)
                }
            }
        }

        return null
    }

    /**
     * 加载缩略图（带圆角变换）
     */
    private fun loadThumbnail(targetImageView: ImageView, url: String, placeholderRes: Int) {
        // Glide failures are logged rather than thrown to the caller. Corners are 12 dp after a
        // center crop.
        try {
            Glide.with(targetImageView.context)
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(dpToPx(targetImageView.context, 12))
                )
                .into(targetImageView)
        } catch (e: Exception) {
            AppLogger.log("UserMessageViewHolder", "loadThumbnail error: ${e.message}")
        }
    }

    private fun dpToPx(context: Context, dp: Int): Int {
        // Example: at density 2.75, 12 dp becomes 33 px, with the fraction truncated.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * 打开预览大图。
     *
     * 命中缓存或已有直接 URL → 直接打开；否则异步 presignUrl()，
     * 成功后填充缓存并打开；失败则记录日志。
     */
    private fun openPreview(filePart: Part.FilePart) {
        // Order of checks: non-image parts are ignored, then the cache, then a direct URL, then an
        // async presign of the preview key.
        if (!isImage(filePart)) {
            return
        }
        // 1) 缓存命中
        getCachedUrl(filePart)?.let {
            openViewer(filePart, it)
            return
        }
        // 2) 直接 URL（已持有）
        getDirectUrl(filePart)?.let {
            openViewer(filePart, it)
            return
        }
        // 3) 缺少预览键：记录异常
        val previewKey = filePart.preview
        if (previewKey.isEmpty()) {
            logMissingUrl(filePart, "no_cache_no_direct")
            return
        }
        // 4) 异步 presign
        if (!pendingPreviewKeys.add(previewKey)) {
            // 已有同 key 的请求在进行中
            return
        }
        mainScope.launch {
            val url = withContext(Dispatchers.IO) {
                BosUploader.presignUrl(previewKey)
            }
            // The key is removed before the result is checked, so a failed presign can be retried
            // by tapping again.
            pendingPreviewKeys.remove(previewKey)
            if (url.isNullOrEmpty()) {
                logMissingUrl(filePart, "presign_on_click_failed")
                return@launch
            }
            cacheUrl(filePart, url)
            // holder 已脱离窗口时不再打开查看器
            if (itemView.isAttachedToWindow) {
                openViewer(filePart, url)
            }
        }
    }

    /**
     * 打开图片查看器，只包含当前这张图片。
     */
    private fun openViewer(filePart: Part.FilePart, url: String) {
        // The viewer gets exactly one item, with no neighbouring images.
        val items = listOf(
            ImageViewerItem(
                id = filePart.id,
                filename = filePart.filename,
                url = url
            )
        )
        val args = ImageViewerArgs(items = items)
        ImageViewerActivity.start(itemView.context, args)
    }

    /**
     * The scope lives in the companion object, so coroutines are not tied to any holder's
     * lifecycle. SupervisorJob keeps one failed coroutine from cancelling the others.
     */
    companion object {
        /**
         * 预签 URL 缓存 TTL（毫秒），55 分钟。
         */
        private const val PRESIGN_CACHE_TTL_MS: Long = 55L * 60L * 1000L

        /** 所有 holder 共用的主线程协程作用域 */
        private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    }
}
