/*
 * Turns a list of ConversationBlock into flat rows (user bubble, assistant header, replies or a
 * preparing row, footer, offline tip) through BlockRenderer, diffs them against the shown rows
 * with DiffUtil and commits the result on the main thread. Two lists make up the shared state:
 * `blocks` holds the source list and `items` holds the rendered rows that positions index. Reveal
 * progress, fold, feedback and display flags are collected by buildRenderEnv, and most setters
 * call refresh() to render the whole list again. Every update carries updateSeq, so a background
 * diff that finishes after a newer update is dropped. Row views report events through
 * ActionBridge, which forwards them to the nullable callbacks or advances reveal progress.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.data.RevealFrontier
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.send.HtmlSelection
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.conversation.ui.action.ActionResolver
import com.baidu.dumate.conversation.ui.action.TextSelectionHelper
import com.baidu.dumate.conversation.ui.projection.RevealState
import com.baidu.dumate.conversation.ui.view.HtmlContentWebView
import com.baidu.dumate.store.UserLogicPrefs
import app.chat.render.AssistantBlock
import app.chat.render.BlockRenderer
import app.chat.render.ChatRenderEnv
import app.chat.render.RevealManager
import app.chat.render.ShareSelectState
import app.chat.render.isPlainTextWithLabel
import worker.DiffWorker

/**
 * 原生聊天消息适配器：用 RecyclerView 承载用户气泡、助手头部、回答气泡、页脚和设备离线提示。
 */
class NativeChatMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ActionResolver {

    /** 分享选择模式下点击条目 / 勾选按钮的回调，参数为 blockId。 */
    var shareSelectToggle: ((String) -> Unit)? = null

    /** 某个助手块全部回答揭示完成时的回调。 */
    var revealCompleteListener: (() -> Unit)? = null

    /**
     * Called by ActionBridge.toggleFavorite with messageId, traceId, the liked flag and the
     * holder's update callback, which is passed along unchanged.
     */
    var feedbackListener: ((String, String, Boolean, (Boolean) -> Unit) -> Unit)? = null

    /**
     * Called by ActionBridge.replyTo with the text and traceId.
     */
    var replyAction: ((String, String) -> Unit)? = null

    /**
     * Called by ActionBridge.reportMessage with filePath, filename, suffix, title and traceId, in
     * that order.
     */
    var fileAction: ((String, String, String, String, String) -> Unit)? = null

    /**
     * Called by ActionBridge.showTextDialog with filePath, filename and suffix.
     */
    var documentOpen: ((String, String, String) -> Unit)? = null

    /** MCP 打开 App Part 点击回调。 */
    var appOpen: ((Part.McpAppPart) -> Unit)? = null

    /** 正文 URL 点击回调。 */
    var urlOpen: ((String) -> Unit)? = null

    /**
     * Called by ActionBridge.resendWithParts; when it is null the bridge still runs onSent, so the
     * caller's completion step is not lost.
     */
    var blockSend: ((String, Int, List<Part>, String?, Boolean, Boolean, (() -> Unit)?) -> Unit)? = null

    /**
     * Called by ActionBridge.askPassive with the text, optional selection and ask type.
     */
    var passiveAsk: ((String, HtmlSelection?, PassiveAskType?) -> Unit)? = null

    /**
     * Called by ActionBridge.renameFile with the query and traceId.
     */
    var queryAction: ((String, String) -> Unit)? = null

    /** 回答揭示后的回调：blockId, replyId。 */
    var replyRevealed: ((String, String?) -> Unit)? = null

    /** 设备离线提示的点击回调。 */
    var offlineTipAction: (() -> Unit)? = null

    /**
     * Called by ActionBridge.scrollToBottom.
     */
    var shareSelectListener: (() -> Unit)? = null

    /**
     * Called by ActionBridge.refresh, the bridge's own method, not the adapter's refresh().
     */
    var stopListener: (() -> Unit)? = null

    /**
     * Called by ActionBridge.shareContent with cardId, messageId and value.
     */
    var cardAction: ((String, String, String?) -> Unit)? = null

    /**
     * Called by ActionBridge.openLink with possibly null text.
     */
    var textSubmit: ((String?) -> Unit)? = null

    /**
     * Called by ActionBridge.retrySend with the blockId.
     */
    var blockClose: ((String) -> Unit)? = null

    /**
     * Called by ActionBridge.collapseItem with the blockId.
     */
    var blockRetry: ((String) -> Unit)? = null

    /**
     * Called by ActionBridge.downloadPart once the assistant block is found in `blocks`; when it
     * is missing, onResult(false) runs instead and this is not called.
     */
    var revealConfirm: ((ConversationBlock.AssistantBlock, Part.FollowUpItem, (Boolean) -> Unit) -> Unit)? = null

    /** 用户气泡内附件的点击回调。 */
    var attachmentClick: ((Part.QuoteItem) -> Unit)? = null

    /**
     * Called by ActionBridge.previewPart only when the assistant block is found; otherwise the
     * event is dropped.
     */
    var followUp: ((ConversationBlock.AssistantBlock, Part.FollowUpItem) -> Unit)? = null

    /**
     * Called by ActionBridge.uploadPart when the block is found; when it is missing,
     * onResult(false) runs instead.
     */
    var permissionRequest: ((ConversationBlock.AssistantBlock, Part.DeepThinkGuidePart, (Boolean) -> Unit) -> Unit)? = null

    /**
     * Called by ActionBridge.selectPart only when the assistant block is found.
     */
    var guideRequest: ((ConversationBlock.AssistantBlock, Part.DeepThinkGuidePart) -> Unit)? = null

    /**
     * Called by ActionBridge.cancelSend with the matching assistant block, if one exists.
     */
    var assistantShare: ((ConversationBlock.AssistantBlock) -> Unit)? = null

    /**
     * Called by ActionBridge.expandItem with the matching assistant block, if one exists.
     */
    var assistantRegenerate: ((ConversationBlock.AssistantBlock) -> Unit)? = null

    /** 折叠状态变化、刷新列表之前的回调。 */
    var foldRefreshListener: (() -> Unit)? = null

    /** 非强制保留锚点时，是否在提交更新前记录滚动锚点。 */
    var shouldDispatch: (() -> Boolean)? = null

    /**
     * Called by ActionBridge.clearHistory.
     */
    var moreListener: (() -> Unit)? = null

    /**
     * Goes into the render env together with the selectable and selected id sets; it is changed
     * only through setShareSelectMode, which refreshes.
     */
    private var shareSelectMode = false

    /**
     * Goes into the render env; setFocusedBlockId re-renders only when the id actually changes.
     */
    private var focusedBlockId: String? = null

    /** 为 true 时暂停离屏回答的自动揭示。 */
    private var revealPaused = false

    /**
     * Changed by setHistoryMode without a refresh, so it takes effect at the next render.
     */
    private var historyMode = false

    /**
     * While true, the render env receives offlineDeviceName; otherwise it receives null for the
     * offline tip.
     */
    private var deviceOffline = false

    /**
     * Cleared by cancelPendingReveals and by setRevealPaused(false).
     */
    private var revealPending = false

    /**
     * Goes into the render env; setActiveTaskId re-renders only on change.
     */
    private var activeTaskId: String? = null

    /** 折叠状态变化引起的刷新期间为 true，此时不转发回答揭示回调。 */
    private var suppressRevealCallback = false

    /** 每次提交新列表递增；异步 diff 返回时与之比较，丢弃过期结果。 */
    @Volatile
    private var updateSeq = 0

    /** 分批加载的序号：首帧只提交末尾几块，下一帧再提交完整列表。 */
    private var splitLoadSeq = 0

    /**
     * True between committing the tail blocks and committing the full list; a submit that arrives
     * in between completes the split load with its own list.
     */
    private var splitLoadPending = false

    /** 下次提交列表时交给揭示管理器的进度。 */
    private var pendingFrontier: RevealFrontier? = null

    /**
     * Set on attach and cleared only when the same view detaches; every view query and the anchor
     * logic return early while it is null.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Source list of the latest applyBlocks. It is replaced before the diff finishes, so
     * ActionBridge lookups and refreshBlock already see the newest blocks while a background diff
     * is still pending.
     */
    private val blocks = mutableListOf<ConversationBlock>()

    /** messageId → 反馈状态。 */
    private val feedbackStates = mutableMapOf<String, Boolean>()

    /**
     * Passed as the third argument of ChatRenderEnv; setShareEnabled writes the same field.
     */
    private var showTimestamps = true

    /**
     * Ids that may be picked in share select mode; replaced as a whole by setShareSelectMode.
     */
    private var shareSelectableIds: Set<String> = emptySet()

    /**
     * Ids currently picked in share select mode; compared by set equality to skip redundant
     * refreshes.
     */
    private var shareSelectedIds: Set<String> = emptySet()

    /**
     * Reaches the renderer only while deviceOffline is true; both offline setters reset it.
     */
    private var offlineDeviceName = ""

    /**
     * Cleared by cancelPendingReveals.
     */
    private val pendingRevealIds = mutableSetOf<String>()

    /**
     * Goes into the render env; setShowFollowUps refreshes only on change.
     */
    private var showFollowUps = true

    /** blockId → 折叠状态。 */
    private val foldStates = mutableMapOf<String, Int>()

    /**
     * Stable ids come from key hashes in getItemId, so RecyclerView can keep matching rows across
     * full-list diffs.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Per-block reveal progress; the same instance is handed to blockRenderer, so rendered rows
     * reflect its phases.
     */
    private val reveal = RevealManager()

    /**
     * Renders the full list in applyBlocks and a single assistant block in refreshBlock.
     */
    private val blockRenderer = BlockRenderer(reveal)

    /**
     * Rows currently shown, indexed by adapter position. It is changed only by commitUpdate,
     * refreshBlock, insertLocalReplyMessageAfter and clear, and each change is paired with a
     * notify call.
     */
    private val items = mutableListOf<AssistantBlock>()

    /**
     * One bridge is shared by every reply and footer holder created in onCreateViewHolder.
     */
    private val actionBridge = ActionBridge()

    /**
     * Main-looper handler used for deferred notifies, split loading, diff commits and the
     * suppression timer.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 已触发过装饰重绘的 HTML 内容 key。 */
    private val decorationKeys = mutableSetOf<String>()

    /**
     * Dimming applies to every row first. The offline tip returns before share select, since its
     * state is always Default. Other rows bind only when the holder type matches the item type; a
     * mismatched pair gets dimming and share select but no content.
     */
    private fun bindItem(holder: RecyclerView.ViewHolder, item: AssistantBlock, position: Int) {
        applyDimming(holder, item)
        if (holder is DeviceOfflineTipViewHolder && item is AssistantBlock.DeviceOfflineTip) {
            holder.bindOfflineTip(item, offlineTipAction)
            return
        }
        bindShareSelect(holder, item, position)
        val selecting = shareStateOf(item).visible
        if (holder is UserMessageViewHolder && item is AssistantBlock.UserBlock) {
            holder.bind(item.block.message, attachmentClick)
            holder.setInteractionBlocked(selecting)
            // Selection is registered under the key "user:" plus the blockId with offset 0, so
            // each user bubble has its own selection key.
            TextSelectionHelper.attach(holder.textView, "user:" + item.blockId, 0)
        } else if (holder is AssistantHeaderViewHolder && item is AssistantBlock.AssistantHeader) {
            holder.bindError(item)
            holder.setBlockerVisible(selecting)
        } else if (holder is AssistantReplyViewHolder && item is AssistantBlock.AssistantReply) {
            holder.setBlockerVisible(selecting)
            holder.bindReply(item)
        } else if (holder is AssistantReplyViewHolder && item is AssistantBlock.AssistantPreparing) {
            holder.setBlockerVisible(selecting)
            holder.bindItem(item)
        } else if (holder is AssistantFooterViewHolder && item is AssistantBlock.AssistantFooter) {
            holder.setShareBlockerVisible(selecting)
            holder.bind(item)
        }
    }

    /**
     * True only for a reply or preparing row of this block that is neither hidden nor waiting for
     * content; revealedReplyRange uses it to find the range bounds.
     */
    private fun isRevealedReplyOf(position: Int, blockId: String): Boolean {
        val item = items.getOrNull(position) ?: return false
        if (item.blockId != blockId) return false
        if (item !is AssistantBlock.AssistantReply && item !is AssistantBlock.AssistantPreparing) return false
        return !isRevealPending(position)
    }

    /** HTML 内容测量完成后，每个 key 只重绘一次装饰。 */
    private fun onHtmlContentMeasured(blockId: String, replyId: String?) {
        // Without a replyId there is no content key, so no decoration redraw happens.
        if (replyId == null) return
        val key = HtmlContentWebView.contentKey(blockId, replyId)
        // The key is recorded only after the content is ready, so calls before readiness can still
        // trigger the redraw later; isAwaitingHtmlContent removes the key so it can fire again.
        if (decorationKeys.contains(key)) return
        if (!HtmlContentWebView.isContentReady(blockId, replyId)) return
        decorationKeys.add(key)
        // Deferred when RecyclerView is in layout, because decorations are recomputed from the
        // current layout.
        runWhenLayoutIdle { recyclerView?.invalidateItemDecorations() }
    }

    /**
     * Light rebinding by payload. A reveal payload rebinds only a reply's content. A share_select
     * payload on its own updates dimming, the checkbox and the blockers without rebinding content.
     * Any other mix falls back to a full bind; for example [share_select, reply_content] has size
     * 2 and gets a full bind.
     */
    private fun bindPartial(holder: RecyclerView.ViewHolder, item: AssistantBlock, position: Int, payloads: List<Any>) {
        // A reveal payload on an AssistantPreparing row fails this check and reaches the full bind
        // below.
        if (payloads.contains(PAYLOAD_REPLY_REVEAL) && holder is AssistantReplyViewHolder && item is AssistantBlock.AssistantReply) {
            holder.bindReply(item)
            return
        }
        if (payloads.contains(PAYLOAD_SHARE_SELECT) && payloads.size == 1) {
            applyDimming(holder, item)
            bindShareSelect(holder, item, position)
            val selecting = shareStateOf(item).visible
            when (holder) {
                is UserMessageViewHolder -> holder.setInteractionBlocked(selecting)
                is AssistantHeaderViewHolder -> holder.setBlockerVisible(selecting)
                is AssistantReplyViewHolder -> holder.setBlockerVisible(selecting)
                is AssistantFooterViewHolder -> holder.setShareBlockerVisible(selecting)
            }
            return
        }
        bindItem(holder, item, position)
    }

    /** 某条回答揭示结束：推进揭示进度，刷新自动揭示和下一条待揭示的回答。 */
    private fun onReplyRevealFinished(blockId: String, replyId: String) {
        val assistant = blocks.firstOrNull { it.key == blockId } as? ConversationBlock.AssistantBlock
        val lastReply = assistant?.replyBlocks?.lastOrNull()
        // While the block is still running and this is its last reply with text not yet complete,
        // streaming continues; settling it now would end the reveal before the text arrives.
        if (assistant != null && assistant.isRunning && lastReply != null && lastReply.id == replyId && !lastReply.isTextCompleted) {
            return
        }
        reveal.settleReply(blockId, replyId)
        // The returned advance lists replies revealed along with this one and the next reply to
        // start revealing, if any.
        val advance = reveal.revealReply(blockId, replyId)
        // Reply rows are keyed "assistant_reply_" + blockId + "_" + replyId; lookups here find
        // nothing if the renderer keys rows another way.
        val index = indexOfKey(REPLY_KEY_PREFIX + blockId + "_" + replyId)
        (items.getOrNull(index) as? AssistantBlock.AssistantReply)
            ?.withRevealState(RevealState.REVEALED)
            ?.withRevealPhase(reveal.getBlockState(blockId).getPhase(replyId))
        // Each auto-revealed reply gets a reveal payload and a replyRevealed callback.
        for (autoRevealedId in advance.autoRevealedIds) {
            val stableKey = REPLY_KEY_PREFIX + blockId + "_" + autoRevealedId
            val autoIndex = indexOfKey(stableKey)
            if (autoIndex >= 0) {
                (items[autoIndex] as? AssistantBlock.AssistantReply)
                    ?.withRevealState(RevealState.REVEALED)
                    ?.withRevealPhase(reveal.getBlockState(blockId).getPhase(autoRevealedId))
                runWhenLayoutIdle {
                    // The index is looked up again inside the deferred action, because positions
                    // may shift before it runs.
                    val current = indexOfKey(stableKey)
                    if (current >= 0) {
                        notifyItemChanged(current, PAYLOAD_REPLY_REVEAL)
                    }
                    replyRevealed?.invoke(blockId, autoRevealedId)
                }
            }
        }
        val nextReplyId = advance.nextReplyId
        // The next reply's holder is notified so it begins its own reveal; without a row for it,
        // nothing happens.
        if (nextReplyId != null) {
            val nextIndex = indexOfKey(REPLY_KEY_PREFIX + blockId + "_" + nextReplyId)
            if (nextIndex >= 0) {
                (items[nextIndex] as? AssistantBlock.AssistantReply)
                    ?.withRevealState(RevealState.REVEALING)
                    ?.withRevealPhase(reveal.getBlockState(blockId).getPhase(nextReplyId))
                runWhenLayoutIdle {
                    val current = indexOfKey(REPLY_KEY_PREFIX + blockId + "_" + nextReplyId)
                    if (current >= 0) {
                        notifyItemChanged(current, PAYLOAD_REPLY_REVEAL)
                    }
                }
            }
        }
        // Once every reply in the block is revealed, the completion listener fires and the block
        // is re-rendered so its rows reflect the settled state.
        if (reveal.getBlockState(blockId).allRepliesRevealed()) {
            revealCompleteListener?.invoke()
            runWhenLayoutIdle { refreshBlock(blockId) }
        }
    }

    /**
     * The offline tip always reports Default, so it never shows selection UI.
     */
    private fun shareStateOf(item: AssistantBlock): ShareSelectState = when (item) {
        is AssistantBlock.UserBlock -> item.shareSelect
        is AssistantBlock.AssistantHeader -> item.shareSelect
        is AssistantBlock.AssistantPreparing -> item.shareSelect
        is AssistantBlock.AssistantReply -> item.shareSelect
        is AssistantBlock.AssistantFooter -> item.shareSelect
        is AssistantBlock.DeviceOfflineTip -> ShareSelectState.Default
    }

    /** 分享选择模式：勾选按钮只在块的第一条显示，遮罩拦截条目内其它点击。 */
    private fun bindShareSelect(holder: RecyclerView.ViewHolder, item: AssistantBlock, position: Int) {
        // Rows whose layout lacks the select button or icon skip share select binding entirely.
        val selectButton = holder.itemView.findViewById<View>(R.id.shareSelectButton) ?: return
        val selectIcon = holder.itemView.findViewById<ImageView>(R.id.shareSelectIcon) ?: return
        // The user layout's blocker is used when present; otherwise the assistant layout's blocker
        // is used.
        val blocker: View = holder.itemView.findViewById(R.id.userShareInteractionBlocker)
            ?: holder.itemView.findViewById(R.id.assistantShareInteractionBlocker)
        val state = shareStateOf(item)
        val selecting = state.visible
        val firstOfBlock = isFirstItemOfBlock(position)
        // The checkbox shows only on a block's first row, while later rows keep INVISIBLE so their
        // content stays aligned. For example, with header, reply and footer at positions 3, 4 and
        // 5, position 3 is VISIBLE and positions 4 and 5 are INVISIBLE.
        selectButton.visibility = if (!selecting) View.GONE else if (firstOfBlock) View.VISIBLE else View.INVISIBLE
        blocker.visibility = if (!selecting) View.GONE else View.VISIBLE
        if (!selecting) {
            // Listeners are removed outside selection mode so recycled rows stop toggling.
            selectButton.setOnClickListener(null)
            holder.itemView.setOnClickListener(null)
            blocker.setOnClickListener(null)
            return
        }
        selectIcon.setImageResource(
            if (state.checked) R.drawable.ic_share_checkbox_checked else R.drawable.ic_share_checkbox_unchecked
        )
        val blockId = item.blockId
        // The button, the whole row and the blocker all toggle the same blockId, so a tap anywhere
        // on any row selects the whole block.
        selectButton.setOnClickListener { shareSelectToggle?.invoke(blockId) }
        holder.itemView.setOnClickListener { shareSelectToggle?.invoke(blockId) }
        blocker.setOnClickListener { shareSelectToggle?.invoke(blockId) }
    }

    /**
     * Linear scan by key; returns -1 when the key is absent.
     */
    fun indexOfKey(key: String): Int = items.indexOfFirst { it.key == key }

    /** The list's last question of the user, or null. */
    fun findLastUserMessage(): AssistantBlock? = items.lastOrNull { it is AssistantBlock.UserBlock }

    /** Shows [reply] right after [after] (at the end when [after] is null or gone) without a new submit. */
    fun insertLocalReplyMessageAfter(after: AssistantBlock?, reply: AssistantBlock) {
        // indexOf uses equality, and a miss (including a null `after`) gives -1, which appends.
        // For example, `after` at index 3 places the reply at index 4. The row is not added to
        // `blocks`, so the next commit replaces `items` with the rendered list.
        val index = items.indexOf(after).let { if (it < 0) items.size else it + 1 }
        items.add(index, reply)
        notifyItemInserted(index)
    }

    /** The RecyclerView the adapter is attached to. */
    val viewBinding: RecyclerView get() = checkNotNull(recyclerView)

    /** 首次加载且块数较多时先提交末尾几块，缩短首帧耗时。 */
    private fun shouldSplitLoad(list: List<ConversationBlock>): Boolean {
        // Splits only when the adapter holds no blocks and the list has more than two. For
        // example, 10 blocks on an empty adapter split; 2 blocks never do.
        if (list.size <= 2) return false
        return blocks.isEmpty()
    }

    /**
     * Assumes a block's rows are contiguous and returns its first and last matching indices.
     */
    fun rangeOfBlock(blockId: String): IntRange? {
        val first = items.indexOfFirst { it.blockId == blockId }
        if (first < 0) return null
        val last = items.indexOfLast { it.blockId == blockId }
        return IntRange(first, last)
    }

    /**
     * Each call bumps splitLoadSeq. A split load commits the last two blocks synchronously, then
     * posts the full commit, which runs only if no newer submit came and the split is still
     * pending.
     */
    fun submitBlocks(newItems: List<ConversationBlock>, onCommitted: (() -> Unit)? = null) {
        val seq = ++splitLoadSeq
        if (shouldSplitLoad(newItems)) {
            val tail = tailBlocks(newItems)
            splitLoadPending = true
            dispatchBlocks(tail, onCommitted, synchronous = true)
            mainHandler.post {
                if (seq == splitLoadSeq && splitLoadPending) {
                    finishSplitLoad(newItems, onCommitted)
                }
            }
            return
        }
        // A submit during a pending split finishes it with this newer list; the posted runnable
        // then sees a changed seq and does nothing.
        if (splitLoadPending) {
            finishSplitLoad(newItems, onCommitted)
            return
        }
        dispatchBlocks(newItems, onCommitted)
    }

    /** 只重新渲染一个助手块：移除消失的条目，替换变化的条目。 */
    internal fun refreshBlock(blockId: String) {
        // Returns when the key is not an assistant block or the block has no rows.
        val assistant = blocks.firstOrNull {
            it is ConversationBlock.AssistantBlock && it.key == blockId
        } as? ConversationBlock.AssistantBlock ?: return
        val range = rangeOfBlock(blockId) ?: return
        // Only this block is re-rendered, but the renderer receives the full block list and the
        // current env.
        val rendered = blockRenderer.rerenderAssistantBlock(blocks, assistant, buildRenderEnv())
        val keepKeys = LinkedHashSet<String>()
        for (item in rendered) {
            keepKeys.add(item.key)
        }
        // Removal runs from the end backwards so indices still to be checked inside the range stay
        // valid.
        for (index in range.last downTo range.first) {
            if (!keepKeys.contains(items[index].key)) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }
        for (item in rendered) {
            // Rendered rows whose key is not already present are not inserted here; only existing
            // keys are replaced.
            val index = indexOfKey(item.key)
            if (index >= 0) {
                val old = items[index]
                val changed = old != item
                // A row that goes from HIDDEN to shown but is otherwise equal gets only the reveal
                // payload; any other difference causes a full rebind, which takes precedence.
                val revealStarted = revealStateOf(old) == RevealState.HIDDEN && revealStateOf(item) != RevealState.HIDDEN
                items[index] = item
                if (changed) {
                    notifyItemChanged(index)
                    continue
                }
                if (revealStarted) {
                    notifyItemChanged(index, PAYLOAD_REPLY_REVEAL)
                }
            }
        }
    }

    /**
     * Replies that are blank or waiting for HTML content and plain footers count as pending.
     * Calling this can clear a decoration key through isAwaitingHtmlContent.
     */
    fun isPendingContent(position: Int): Boolean = when (val item = items.getOrNull(position)) {
        is AssistantBlock.AssistantReply -> item.isBlankReply || isAwaitingHtmlContent(item)
        is AssistantBlock.AssistantFooter -> item.isPlain
        else -> false
    }

    fun blockIdAt(position: Int): String? = items.getOrNull(position)?.blockId

    fun clearDeviceOffline() {
        // The name is always cleared, but a refresh happens only when the offline state actually
        // changes.
        if (!deviceOffline) {
            offlineDeviceName = ""
            return
        }
        deviceOffline = false
        offlineDeviceName = ""
        refresh()
    }

    private fun dispatchBlocks(
        list: List<ConversationBlock>,
        onCommitted: (() -> Unit)?,
        preserveAnchor: Boolean = false,
        synchronous: Boolean = false,
    ) {
        // Forwards the flags unchanged to applyBlocks.
        applyBlocks(list, onCommitted, preserveAnchor, synchronous)
    }

    /** 记录第一个可见条目的 key 和顶部位置。 */
    fun captureScrollAnchor(): ScrollAnchor? {
        // Takes the first attached child, in child order, whose bottom is below the top edge. Its
        // top may be negative; for example, a child with top -40 and bottom 120 gives
        // ScrollAnchor(key, -40).
        val recyclerView = recyclerView ?: return null
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (child != null && child.bottom > 0) {
                val position = recyclerView.getChildAdapterPosition(child)
                val key = items.getOrNull(position)?.key
                if (key != null) {
                    return ScrollAnchor(key, child.top)
                }
            }
        }
        return null
    }

    private fun restoreScrollAnchor(anchor: ScrollAnchor) {
        val recyclerView = recyclerView ?: return
        // Runs just before the next draw, once the new layout exists. For example, anchor top -40
        // and new top 60 give scrollBy(0, 100), bringing the row back to -40. When the row has no
        // laid-out view, dy is 0 and nothing scrolls.
        OneShotPreDrawListener.add(recyclerView) {
            val index = indexOfKey(anchor.stableKey)
            if (index >= 0) {
                val view = recyclerView.layoutManager?.findViewByPosition(index)
                val dy = if (view != null) view.top - anchor.top else 0
                if (dy != 0) {
                    recyclerView.scrollBy(0, dy)
                }
            }
        }
    }

    fun clear() {
        // The split flag and pending frontier reset even when the adapter is already empty.
        splitLoadPending = false
        pendingFrontier = null
        if (blocks.isEmpty() && items.isEmpty()) return
        reveal.reset()
        foldStates.clear()
        decorationKeys.clear()
        blockRenderer.clearEntries()
        blocks.clear()
        val size = items.size
        items.clear()
        // Bumping the sequence drops any background diff still in flight.
        updateSeq++
        if (size > 0) {
            notifyItemRangeRemoved(0, size)
        }
    }

    /** 渲染新列表并计算 diff；开启后台 diff 且非首帧时在工作线程计算，再回主线程提交。 */
    private fun applyBlocks(
        list: List<ConversationBlock>,
        onCommitted: (() -> Unit)?,
        preserveAnchor: Boolean = false,
        synchronous: Boolean = false,
    ) {
        // The sequence captured here is checked again in commitUpdate.
        updateSeq++
        val seq = updateSeq
        blocks.clear()
        blocks.addAll(list)
        val assistants = list.filterIsInstance<ConversationBlock.AssistantBlock>()
        val frontier = pendingFrontier
        // A pending frontier is used once; it applies only when a running block with that id is in
        // the list, and is discarded otherwise.
        if (frontier != null) {
            pendingFrontier = null
            val target = assistants.firstOrNull { it.key == frontier.blockId && it.isRunning }
            if (target != null) {
                reveal.applyFrontier(target, frontier)
            }
        }
        // Every assistant block updates reveal state before rendering, so the rendered rows see
        // current progress.
        for (assistant in assistants) {
            reveal.updateBlock(assistant)
        }
        val env = buildRenderEnv()
        val newItems = blockRenderer.render(list, env)
        // Copies the current rows so the worker thread diffs a list that main-thread changes
        // cannot touch.
        val oldItems = items.toList()
        // Diffs on this thread when the worker is disabled, when there are no current rows, or
        // when the caller asks for a synchronous commit.
        if (!DiffWorker.isEnabled() || oldItems.isEmpty() || synchronous) {
            val diff = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, newItems))
            commitUpdate(seq, list, newItems, diff, onCommitted, preserveAnchor)
            return
        }
        // The diff runs on the worker, and the commit is posted back to the main thread.
        DiffWorker.executor().execute {
            val diff = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, newItems))
            mainHandler.post { commitUpdate(seq, list, newItems, diff, onCommitted, preserveAnchor) }
        }
    }

    fun cancelPendingReveals() {
        // Also clears the reveal manager's dirty flags.
        revealPending = false
        pendingRevealIds.clear()
        reveal.clearDirtyFlags()
    }

    fun refresh() {
        // Re-renders the current blocks with the current settings; any pending background diff
        // becomes stale.
        applyBlocks(blocks.toList(), null)
    }

    /** 正在揭示的回答滑出屏幕时，直接揭示该块的全部回答。 */
    fun finishRevealIfOffscreen(blockId: String) {
        val recyclerView = recyclerView ?: return
        // Posted so it runs after the current detach or layout pass. It stops when reveal is
        // paused, when the block has no current reply, or when a holder for that reply is still
        // attached.
        recyclerView.post {
            if (revealPaused) return@post
            val replyId = reveal.getBlockState(blockId).currentReplyId ?: return@post
            if (isReplyShowing(blockId, replyId)) return@post
            // Settles every reply of the block at once, re-renders the block, then reports
            // completion.
            reveal.markAllSettled(blockId)
            runWhenLayoutIdle { refreshBlock(blockId) }
            revealCompleteListener?.invoke()
        }
    }

    /**
     * Without suppression this is a plain refresh; ActionBridge.updateStatus passes true.
     */
    private fun refreshAfterFoldChange(suppressCallbacks: Boolean) {
        if (!suppressCallbacks) {
            refresh()
            return
        }
        // The flag stays set until 32 ms after the fold refresh, or a newer update, commits. This covers the rebinds
        // it triggers, so they do not forward replyRevealed.
        suppressRevealCallback = true
        // Invoked before the fold re-render starts.
        foldRefreshListener?.invoke()
        applyBlocks(blocks.toList(), {
            mainHandler.postDelayed({ suppressRevealCallback = false }, 32L)
        })
    }

    /**
     * Settles every running block, refreshes, then directly shows settled content on attached
     * reply holders whose getReplyId equals a running block's key.
     */
    fun revealAllStreaming() {
        val streamingIds = blocks.filterIsInstance<ConversationBlock.AssistantBlock>()
            .filter { it.isRunning }
            .map { it.key }
        for (id in streamingIds) {
            reveal.markAllSettled(id)
        }
        refresh()
        val recyclerView = recyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (child != null) {
                val holder = recyclerView.getChildViewHolder(child) as? AssistantReplyViewHolder
                if (holder != null && streamingIds.contains(holder.getReplyId())) {
                    holder.showSettled()
                }
            }
        }
    }

    /**
     * Maps are copied with toMap, so later changes do not alter an env that a background diff is
     * still using. Arguments are positional, so their order must match ChatRenderEnv.
     */
    fun buildRenderEnv(): ChatRenderEnv = ChatRenderEnv(
        revealPaused,
        historyMode,
        showTimestamps,
        shareSelectMode,
        shareSelectableIds,
        shareSelectedIds,
        feedbackStates.toMap(),
        showFollowUps,
        activeTaskId,
        UserLogicPrefs.isGuideToDesktopEnabled(),
        if (deviceOffline) offlineDeviceName else null,
        focusedBlockId,
        foldStates.toMap(),
    )

    /**
     * Null for anything other than a reply, so refreshBlock sees a reveal start only on reply
     * rows.
     */
    private fun revealStateOf(item: AssistantBlock): RevealState? =
        (item as? AssistantBlock.AssistantReply)?.revealState

    private fun finishSplitLoad(list: List<ConversationBlock>, onCommitted: (() -> Unit)?) {
        splitLoadPending = false
        // Commits the full list synchronously and keeps the scroll anchor, so rows added above the
        // tail do not shift the visible content.
        dispatchBlocks(list, onCommitted, preserveAnchor = true, synchronous = true)
    }

    fun setFocusedBlockId(blockId: String?) {
        // No refresh when the focused id is unchanged.
        if (focusedBlockId == blockId) return
        focusedBlockId = blockId
        refresh()
    }

    fun setFeedbackState(messageId: String, state: Boolean?) {
        // A null state removes the entry; a refresh follows even when the value did not change.
        if (state != null) {
            feedbackStates[messageId] = state
        } else {
            feedbackStates.remove(messageId)
        }
        refresh()
    }

    fun setFeedbackStates(states: Map<String, Boolean>) {
        // Replaces every feedback state, then re-renders.
        feedbackStates.clear()
        feedbackStates.putAll(states)
        refresh()
    }

    /**
     * Looks only at user blocks in the source list, not at rendered rows.
     */
    fun findMessageInfo(blockId: String): MessageInfo? =
        (blocks.firstOrNull { it is ConversationBlock.UserBlock && it.key == blockId } as? ConversationBlock.UserBlock)
            ?.message

    fun setDeviceOffline(offline: Boolean, deviceName: String = "") {
        // Returns early only when both the flag and the name are unchanged.
        if (deviceOffline == offline && offlineDeviceName == deviceName) return
        deviceOffline = offline
        offlineDeviceName = deviceName
        refresh()
    }

    fun setHistoryMode(enabled: Boolean) {
        // Does not refresh; the value is read at the next render.
        historyMode = enabled
    }

    fun setRevealFrontier(frontier: RevealFrontier?) {
        // Goes straight to the reveal manager, unlike setPendingFrontier, which waits for the next
        // applyBlocks.
        reveal.setFrontier(frontier)
    }

    /**
     * Read from the block's footer row; null when the block has no footer row.
     */
    override fun getCopyText(blockId: String): String? =
        items.filterIsInstance<AssistantBlock.AssistantFooter>()
            .firstOrNull { it.blockId == blockId }?.copyText

    override fun getBlockAt(position: Int): AssistantBlock? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    /**
     * Ids are key hashes, so two keys with equal hashes get the same id.
     */
    override fun getItemId(position: Int): Long = items[position].key.hashCode().toLong()

    /**
     * Preparing and reply rows share view type 4 and holder. The offline tip's -2 has no case of
     * its own in onCreateViewHolder and falls into its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is AssistantBlock.UserBlock -> 0
            is AssistantBlock.AssistantHeader -> 2
            is AssistantBlock.AssistantPreparing -> 4
            is AssistantBlock.AssistantReply -> 4
            is AssistantBlock.AssistantFooter -> 5
            is AssistantBlock.DeviceOfflineTip -> -2
        }
    }

    /**
     * True when any row other than the offline tip exists.
     */
    fun hasContentItems(): Boolean = items.any { it !is AssistantBlock.DeviceOfflineTip }

    /**
     * Two blocks, which matches the size threshold in shouldSplitLoad.
     */
    private fun tailBlocks(list: List<ConversationBlock>): List<ConversationBlock> = list.takeLast(2)

    fun isFooterAt(position: Int): Boolean = items.getOrNull(position) is AssistantBlock.AssistantFooter

    fun isRevealComplete(blockId: String): Boolean = reveal.getBlockState(blockId).allRepliesRevealed()

    fun isOfflineTipAt(position: Int): Boolean = items.getOrNull(position) is AssistantBlock.DeviceOfflineTip

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Stores the RecyclerView for scroll anchors, visibility checks and layout-idle checks.
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder, items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than 0, 2, 4 or 5, including -2, inflates the offline tip layout.
        return when (viewType) {
            0 -> UserMessageViewHolder(inflater.inflate(R.layout.item_native_chat_user, parent, false))
            2 -> AssistantHeaderViewHolder(inflater.inflate(R.layout.item_native_chat_assistant_header, parent, false))
            4 -> AssistantReplyViewHolder(
                inflater.inflate(R.layout.item_native_chat_assistant_reply, parent, false),
                actionBridge,
            )
            5 -> AssistantFooterViewHolder(
                inflater.inflate(R.layout.item_native_chat_assistant_footer, parent, false),
                actionBridge,
            )
            else -> DeviceOfflineTipViewHolder(inflater.inflate(R.layout.item_device_offline_tip, parent, false))
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Clears the reference only when the detaching view is the stored one.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // When a reply holder leaves the window while showing its block's current reply, and
        // reveal is not paused, the rest of the block is revealed at once. getReplyId is used as
        // the block id here.
        if (holder !is AssistantReplyViewHolder) return
        if (!revealPaused) {
            val blockId = holder.getReplyId()
            if (blockId != null && reveal.getBlockState(blockId).currentReplyId == holder.getCurrentReplyId()) {
                finishRevealIfOffscreen(blockId)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Each holder type clears its own bound state so a reused view starts empty.
        when (holder) {
            is AssistantReplyViewHolder -> holder.clearBinding()
            is AssistantFooterViewHolder -> holder.reset()
            is AssistantHeaderViewHolder -> holder.resetBoundText()
        }
    }

    /** 第 0 条，或与上一条不属于同一块时为块的第一条。 */
    fun isFirstItemOfBlock(position: Int): Boolean {
        // A negative position gives false and position 0 gives true. For example, with block ids
        // [a, a, b], position 1 is false and position 2 is true.
        if (position <= 0) return position == 0
        val blockId = items.getOrNull(position)?.blockId ?: return false
        return items.getOrNull(position - 1)?.blockId != blockId
    }

    /** 回答是否可见：找不到、常驻可见、属于最后一个助手块，或其条目在屏幕范围内。 */
    fun isReplyVisible(blockId: String?, replyId: String?): Boolean {
        // Null ids, an unknown reply, a reply that renders nothing, and the last assistant block
        // are all treated as visible.
        if (blockId == null || replyId == null) return true
        val reply = items.firstOrNull {
            it is AssistantBlock.AssistantReply && it.blockId == blockId && it.reply.id == replyId
        } as? AssistantBlock.AssistantReply ?: return true
        if (reply.rendersNothing) return true
        if (blockId == lastAssistantBlockId()) return true
        // With no RecyclerView attached, an existing reply counts as not visible.
        val recyclerView = recyclerView ?: return false
        val index = indexOfKey(reply.key)
        if (index < 0) return false
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (child != null && recyclerView.getChildAdapterPosition(child) == index) {
                // Visible when the row overlaps 0 to height; for example, with height 1000, top
                // 990 and bottom 1100 count as visible.
                return child.bottom > 0 && child.top < recyclerView.height
            }
        }
        return false
    }

    fun isReplyHidden(position: Int): Boolean {
        // Only reply rows can be hidden; any other row gives false.
        val reply = items.getOrNull(position) as? AssistantBlock.AssistantReply ?: return false
        return reply.revealState == RevealState.HIDDEN
    }

    private fun isReplyShowing(blockId: String, replyId: String): Boolean {
        // Counts any attached child holding this reply, without checking its bounds on screen.
        val recyclerView = recyclerView ?: return false
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (child != null) {
                val holder = recyclerView.getChildViewHolder(child) as? AssistantReplyViewHolder
                if (holder != null && holder.getReplyId() == blockId && holder.getCurrentReplyId() == replyId) {
                    return true
                }
            }
        }
        return false
    }

    fun isReplyGroupStart(position: Int): Boolean =
        (items.getOrNull(position) as? AssistantBlock.AssistantReply)?.isFirstReply == true

    /**
     * A row is pending when its reply is hidden or its content is not ready yet.
     */
    fun isRevealPending(position: Int): Boolean = isReplyHidden(position) || isPendingContent(position)

    fun setRevealPaused(paused: Boolean) {
        // Does not refresh; unpausing only clears revealPending.
        revealPaused = paused
        if (!paused) {
            revealPending = false
        }
    }

    private fun applyDimming(holder: RecyclerView.ViewHolder, item: AssistantBlock) {
        // Applies alpha 0.3 to dimmed rows and 1.0 otherwise, which also restores recycled views.
        holder.itemView.alpha = if (item.dimmed) 0.3f else 1.0f
    }

    fun isReplyGroupEnd(position: Int): Boolean =
        (items.getOrNull(position) as? AssistantBlock.AssistantReply)?.isLastReply == true

    fun setShowTimestamps(show: Boolean) {
        // Refreshes only on change.
        if (showTimestamps == show) return
        showTimestamps = show
        refresh()
    }

    /** The same flag: buildRenderEnv passes it on as the share entry's enabled state. */
    fun setShareEnabled(enabled: Boolean) = setShowTimestamps(enabled)

    /** 在主线程提交 diff 结果；序号过期时丢弃。 */
    private fun commitUpdate(
        seq: Int,
        list: List<ConversationBlock>,
        newItems: List<AssistantBlock>,
        diff: DiffUtil.DiffResult,
        onCommitted: (() -> Unit)?,
        preserveAnchor: Boolean,
    ) {
        // Drops stale results. For example, a background diff started with seq 5 is dropped when a
        // refresh has since raised updateSeq to 6.
        if (seq != updateSeq) return
        // The anchor is captured before `items` changes, so adapter positions still map to the old
        // rows.
        val anchor = if (preserveAnchor || shouldDispatch?.invoke() == true) captureScrollAnchor() else null
        // `items` is replaced before dispatch, so binds triggered by the dispatch read the new
        // rows.
        items.clear()
        items.addAll(newItems)
        diff.dispatchUpdatesTo(this)
        val blockIds = LinkedHashSet<String>()
        for (block in list) {
            blockIds.add(block.key)
        }
        // Reveal state is kept only for blocks still in the list.
        reveal.retainBlocks(blockIds)
        if (foldStates.isNotEmpty()) {
            val liveIds = LinkedHashSet<String>()
            for (block in list) {
                liveIds.add(block.key)
            }
            // Fold states are pruned to live block keys, so removed blocks do not leave stale
            // entries.
            foldStates.keys.retainAll(liveIds)
        }
        if (anchor != null) {
            restoreScrollAnchor(anchor)
        }
        // Runs after the dispatch and the anchor restore are scheduled.
        onCommitted?.invoke()
        // A fold refresh replaced by a newer update ends its suppression when that update commits.
        if (suppressRevealCallback) {
            mainHandler.postDelayed({ suppressRevealCallback = false }, 32L)
        }
    }

    fun lastAssistantBlockId(): String? =
        blocks.filterIsInstance<ConversationBlock.AssistantBlock>().lastOrNull()?.key

    fun setShareSelectMode(enabled: Boolean, selectableIds: Set<String>, selectedIds: Set<String>) {
        // Refreshes only when the mode or either id set actually changes.
        if (shareSelectMode == enabled && shareSelectableIds == selectableIds && shareSelectedIds == selectedIds) return
        shareSelectMode = enabled
        shareSelectableIds = selectableIds
        shareSelectedIds = selectedIds
        refresh()
    }

    fun setPendingFrontier(frontier: RevealFrontier?) {
        // Consumed by the next applyBlocks.
        pendingFrontier = frontier
    }

    /** 最后一个助手块中已揭示回答所占的条目范围。 */
    fun revealedReplyRange(): IntRange? {
        // Spans from the first to the last revealed reply row of the last assistant block; rows in
        // between may still be pending. For example, revealed rows 5 and 8 give 5..8.
        val blockId = blocks.filterIsInstance<ConversationBlock.AssistantBlock>().lastOrNull()?.key ?: return null
        val first = items.indices.firstOrNull { isRevealedReplyOf(it, blockId) } ?: return null
        val last = items.indices.lastOrNull { isRevealedReplyOf(it, blockId) } ?: return null
        return IntRange(first, last)
    }

    fun assistantBlockAt(position: Int): ConversationBlock.AssistantBlock? {
        // Maps a row position to its source assistant block; user rows and unknown ids give null.
        val blockId = blockIdAt(position) ?: return null
        return blocks.firstOrNull {
            it is ConversationBlock.AssistantBlock && it.key == blockId
        } as? ConversationBlock.AssistantBlock
    }

    /** RecyclerView 正在布局时不能通知变化，推迟到下一次消息循环。 */
    private fun runWhenLayoutIdle(action: () -> Unit) {
        // RecyclerView throws if it is notified while computing layout. Outside layout, or when
        // not attached, the action runs immediately.
        if (recyclerView?.isComputingLayout == true) {
            mainHandler.post { action() }
        } else {
            action()
        }
    }

    fun setActiveTaskId(taskId: String?) {
        // Refreshes only on change.
        if (activeTaskId == taskId) return
        activeTaskId = taskId
        refresh()
    }

    /** 需要 HTML 渲染且内容尚未就绪时返回 true，并清除该内容的装饰重绘记录。 */
    private fun isAwaitingHtmlContent(reply: AssistantBlock.AssistantReply): Boolean {
        // Only replies for which isPlainTextWithLabel returns true can be waiting. Removing the
        // key lets onHtmlContentMeasured redraw decorations again once the content is ready.
        if (!reply.reply.isPlainTextWithLabel(reply.isAiAssistant, reply.hasTrailingMainText)) return false
        val key = HtmlContentWebView.contentKey(reply.blockId, reply.reply.id)
        if (HtmlContentWebView.isContentReady(reply.blockId, reply.reply.id)) return false
        decorationKeys.remove(key)
        return true
    }

    fun setShowFollowUps(show: Boolean) {
        // Refreshes only on change.
        if (showFollowUps == show) return
        showFollowUps = show
        refresh()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads, the base class calls the two-argument onBindViewHolder, which does a
        // full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        bindPartial(holder, items[position], position, payloads)
    }

    /**
     * Rows are the same item when their keys match and have the same contents when they are equal.
     */
    class ItemDiffCallback(
        private val oldList: List<AssistantBlock>,
        private val newList: List<AssistantBlock>,
    ) : DiffUtil.Callback() {

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].key == newList[newItemPosition].key

        /** 只有分享选择状态或置灰变化时给 share_select，局部刷新勾选态。 */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return if (oldItem is AssistantBlock.AssistantReply && newItem is AssistantBlock.AssistantReply) {
                // Copying the new share state and dimming onto the old row and comparing shows
                // whether anything else changed.
                if (oldItem.copy(shareSelect = newItem.shareSelect, dimmed = newItem.dimmed) != newItem) {
                    PAYLOAD_REPLY_CONTENT
                } else {
                    PAYLOAD_SHARE_SELECT
                }
            } else if (oldItem is AssistantBlock.AssistantFooter && newItem is AssistantBlock.AssistantFooter) {
                if (oldItem.copy(shareSelect = newItem.shareSelect, dimmed = newItem.dimmed) != newItem) {
                    PAYLOAD_FOOTER
                } else {
                    PAYLOAD_SHARE_SELECT
                }
            } else if (oldItem is AssistantBlock.UserBlock && newItem is AssistantBlock.UserBlock) {
                if (oldItem.copy(shareSelect = newItem.shareSelect, dimmed = newItem.dimmed) == newItem) {
                    PAYLOAD_SHARE_SELECT
                } else {
                    null
                }
            } else if (oldItem is AssistantBlock.AssistantHeader && newItem is AssistantBlock.AssistantHeader &&
                oldItem.copy(shareSelect = newItem.shareSelect, dimmed = newItem.dimmed) == newItem
            ) {
                PAYLOAD_SHARE_SELECT
            } else {
                null
            }
        }

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size
    }

    companion object {
        /**
         * Payload strings matched in bindPartial, plus the key prefix used to find reply rows.
         */
        private const val PAYLOAD_REPLY_REVEAL = "reply_reveal"
        private const val PAYLOAD_SHARE_SELECT = "share_select"
        private const val PAYLOAD_REPLY_CONTENT = "reply_content"
        private const val PAYLOAD_FOOTER = "footer"
        private const val REPLY_KEY_PREFIX = "assistant_reply_"
    }

    /** 把条目内的点击事件转发给外部回调。 */
    inner class ActionBridge : ConversationActionHandler {

        override fun askPassive(text: String, client: HtmlSelection?, type: PassiveAskType?) {
            passiveAsk?.invoke(text, client, type)
        }

        /**
         * Stores the fold state only when it changes, then re-renders with reveal callbacks
         * suppressed.
         */
        override fun updateStatus(blockId: String, state: Int) {
            if (foldStates[blockId] != state) {
                foldStates[blockId] = state
                refreshAfterFoldChange(true)
            }
        }

        override fun showTextDialog(filePath: String, filename: String, suffix: String) {
            documentOpen?.invoke(filePath, filename, suffix)
        }

        override fun shareContent(cardId: String, messageId: String, value: String?) {
            cardAction?.invoke(cardId, messageId, value)
        }

        override fun resendWithParts(
            blockId: String,
            index: Int,
            parts: List<Part>,
            taskId: String?,
            first: Boolean,
            second: Boolean,
            onSent: (() -> Unit)?,
        ) {
            // When no sender is set, onSent still runs so the holder does not wait.
            val send = blockSend
            if (send != null) {
                send(blockId, index, parts, taskId, first, second, onSent)
            } else if (onSent != null) {
                onSent()
            }
        }

        override fun refresh() {
            // Forwards to stopListener; it does not re-render the adapter.
            stopListener?.invoke()
        }

        override fun renameFile(query: String, traceId: String) {
            queryAction?.invoke(query, traceId)
        }

        override fun deleteItem(url: String) {
            // Forwards the url to urlOpen.
            urlOpen?.invoke(url)
        }

        override fun openImagePart(app: Part.McpAppPart) {
            appOpen?.invoke(app)
        }

        override fun openLink(text: String?) {
            // Forwards the text to textSubmit.
            textSubmit?.invoke(text)
        }

        override fun scrollToBottom() {
            shareSelectListener?.invoke()
        }

        override fun retrySend(blockId: String) {
            // Forwards to blockClose.
            blockClose?.invoke(blockId)
        }

        override fun downloadPart(blockId: String, item: Part.FollowUpItem, onResult: (Boolean) -> Unit) {
            // Looks the block up in the current source list; when it is missing, the holder gets
            // false.
            val assistant = blocks.firstOrNull {
                it is ConversationBlock.AssistantBlock && it.key == blockId
            } as? ConversationBlock.AssistantBlock
            if (assistant != null) {
                revealConfirm?.invoke(assistant, item, onResult)
            } else {
                onResult(false)
            }
        }

        override fun cancelSend(blockId: String) {
            // Forwards the found assistant block to assistantShare.
            val assistant = blocks.firstOrNull {
                it is ConversationBlock.AssistantBlock && it.key == blockId
            } as? ConversationBlock.AssistantBlock
            if (assistant != null) {
                assistantShare?.invoke(assistant)
            }
        }

        override fun toggleFavorite(messageId: String, traceId: String, liked: Boolean, update: (Boolean) -> Unit) {
            feedbackListener?.invoke(messageId, traceId, liked, update)
        }

        override fun selectPart(blockId: String, guide: Part.DeepThinkGuidePart) {
            val assistant = blocks.firstOrNull {
                it is ConversationBlock.AssistantBlock && it.key == blockId
            } as? ConversationBlock.AssistantBlock
            if (assistant != null) {
                guideRequest?.invoke(assistant, guide)
            }
        }

        override fun previewPart(blockId: String, item: Part.FollowUpItem) {
            val assistant = blocks.firstOrNull {
                it is ConversationBlock.AssistantBlock && it.key == blockId
            } as? ConversationBlock.AssistantBlock
            if (assistant != null) {
                followUp?.invoke(assistant, item)
            }
        }

        override fun submitFeedback(blockId: String, replyId: String?) {
            // Decoration redraw is checked first, then the reveal callback is skipped during a
            // suppressed fold refresh.
            onHtmlContentMeasured(blockId, replyId)
            if (suppressRevealCallback) return
            replyRevealed?.invoke(blockId, replyId)
        }

        override fun editMessage(blockId: String, replyId: String) {
            // Advances reveal progress for this reply.
            onReplyRevealFinished(blockId, replyId)
        }

        override fun uploadPart(blockId: String, guide: Part.DeepThinkGuidePart, onResult: (Boolean) -> Unit) {
            // Looks the block up in the current source list; when it is missing, the holder gets
            // false.
            val assistant = blocks.firstOrNull {
                it is ConversationBlock.AssistantBlock && it.key == blockId
            } as? ConversationBlock.AssistantBlock
            if (assistant != null) {
                permissionRequest?.invoke(assistant, guide, onResult)
            } else {
                onResult(false)
            }
        }

        override fun reportMessage(filePath: String, filename: String, suffix: String, title: String, traceId: String) {
            fileAction?.invoke(filePath, filename, suffix, title, traceId)
        }

        override fun clearHistory() {
            moreListener?.invoke()
        }

        override fun replyTo(text: String, traceId: String) {
            replyAction?.invoke(text, traceId)
        }

        override fun collapseItem(blockId: String) {
            // Forwards to blockRetry.
            blockRetry?.invoke(blockId)
        }

        override fun expandItem(blockId: String) {
            // Forwards the found assistant block to assistantRegenerate.
            val assistant = blocks.firstOrNull {
                it is ConversationBlock.AssistantBlock && it.key == blockId
            } as? ConversationBlock.AssistantBlock
            if (assistant != null) {
                assistantRegenerate?.invoke(assistant)
            }
        }
    }

    /** 滚动锚点：条目 key 及其刷新前的顶部位置。 */
    class ScrollAnchor(val stableKey: String, val top: Int)
}
