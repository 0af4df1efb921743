/*
 * Shows a bottom sheet with a timeline of execution steps and switches to a scrollable detail pane
 * when a step is opened. Data arrives through showParts, which is held in pending fields until the
 * view exists, or through openBlock, which watches one reply block in the activity's ChatViewModel
 * and forwards its parts to ExecutionDetailViewModel. The fragment collects timelineItemsFlow into
 * TimelineAdapter, holding lists back while the user scrolls. It also collects openedDetail to
 * swap between the list and the NestedScrollView. currentDetailKey and detailTextView let repeated
 * updates for the same detail reuse the existing view, and the sheet height and last settled state
 * are cached across configureExpandedSheet calls.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.model.presentation.ReplyBlock
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.dialog.timeline.TimelineAdapter
import com.baidu.dumate.conversation.ui.dialog.timeline.TimelineDecoration
import com.baidu.dumate.conversation.ui.dialog.timeline.TimelineStep
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tool.render.ToolRegistry

/**
 * 执行详情底部弹窗：以时间线展示步骤，点击步骤进入详情页。
 * 数据流：Fragment → ExecutionDetailViewModel → Flow → 本 BottomSheet 各组件
 */
class ExecutionDetailBottomSheet : BaseChatBottomSheet() {

    private val title: String = "执行详情"

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created only on first access.
     */
    private val viewModel: ExecutionDetailViewModel by lazy {
        ViewModelProvider(this).get(ExecutionDetailViewModel::class.java)
    }

    /** 关闭回调 */
    private var onDismissCallback: (() -> Unit)? = null

    /**
     * The callback is invoked once in onDismiss and then cleared, so a later dismiss does not call
     * it again unless it is set anew.
     */
    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    /** 待注入数据（调用 showParts 时 view 尚未创建） */
    private var pendingParts: List<Part>? = null
    private var pendingTitle: String? = null
    /**
     * pendingPinned and pendingLoading are not reset after injection; the next showParts call made
     * before view creation overwrites them.
     */
    private var pendingPinned: Boolean = true
    private var pendingLoading: Boolean = false
    /**
     * Set by openBlock; startBlockObserve does nothing while blockId is null.
     */
    private var blockId: String? = null
    private var replyIndex: Int = -1
    /**
     * The coroutine that watches ChatViewModel; it is cancelled before each restart and in
     * onDestroyView.
     */
    private var blockJob: Job? = null

    private var titleView: TextView? = null
    private var backButton: View? = null
    private var timelineView: RecyclerView? = null
    private var detailContainer: NestedScrollView? = null
    /** 当前详情页的唯一标识（partId 或 key），用于判断是否需要重建视图 */
    private var currentDetailKey: String? = null

    /** 当前文本详情使用的 TextView，同一来源时原地刷新文本 */
    private var detailTextView: TextView? = null

    private var adapter: TimelineAdapter? = null

    /** 用户是否正在滚动，滚动中暂停列表更新，避免抢占滚动导致抖动 */
    private var userScrolling = false
    /**
     * Only the newest list received during a scroll is kept; earlier ones are overwritten and
     * never submitted.
     */
    private var pendingTimeline: List<TimelineStep>? = null

    /** 保存 BottomSheetBehavior 引用，用于销毁时移除回调 */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /** 记住用户最后手动设置的 sheet 状态，避免重建时恢复为错误值 */
    private var sheetState: Int = BottomSheetBehavior.STATE_COLLAPSED
    /** 缓存的展开高度 */
    private var sheetHeight = 0
    /** 监听 BottomSheet 拖拽事件，追踪 sheetState */
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    /** 折叠高度（448dp 换算为 px） */
    private val peekHeightPx: Int get() = (448 * resources.displayMetrics.density).toInt()

    /** 手动触发 sheet 容器的布局重求，确保内部 View 高度变化时外层视图立即跟随 */
    private fun refreshSheetLayout() {
        ((dialog as? BottomSheetDialog))?.findViewById<View>(R.id.design_bottom_sheet)?.requestLayout()
    }

    /**
     * The height is computed once as the screen height minus the status-bar top inset, but never
     * below the peek height. Example: a 2400 px screen with an 80 px bar gives 2320. A 1200 px
     * screen with a 60 px bar at density 3 gives 1140, which is raised to 1344.
     */
    override fun configureExpandedSheet(sheet: View, behavior: BottomSheetBehavior<View>) {
        bottomSheetBehavior = behavior

        if (sheetHeight == 0) {
            val insets = ViewCompat.getRootWindowInsets(sheet)
                ?.getInsets(WindowInsetsCompat.Type.statusBars())
            // If the root insets are not available yet, the status bar counts as 0.
            val statusBarHeight = insets?.top ?: 0
            val screenHeight = resources.displayMetrics.heightPixels
            sheetHeight = (screenHeight - statusBarHeight).coerceAtLeast(peekHeightPx)
        }
        // Layout params are reassigned only when the height differs, so repeat calls do not
        // trigger needless layouts.
        if (sheet.layoutParams.height != sheetHeight) {
            sheet.layoutParams = sheet.layoutParams.apply {
                height = sheetHeight
            }
            sheet.requestLayout()
        }
        behavior.skipCollapsed = false
        behavior.isHideable = true
        behavior.isDraggable = true
        behavior.isFitToContents = true
        behavior.peekHeight = peekHeightPx

        // The guard keeps the callback from being added more than once when this method runs
        // again.
        if (sheetCallback == null) {
            sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        sheetState = newState
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            }
            behavior.addBottomSheetCallback(sheetCallback!!)
        }

        behavior.state = sheetState
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only a Back key-up while a detail is open is consumed. Every other key, and Back with no
        // detail open, returns false so the dialog handles it normally.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                val detail = viewModel.openedDetail.value
                if (detail != null) {
                    // 详情页可见时关闭整个弹窗，不可见时回退到步骤列表
                    if (viewModel.detailVisibleFlow.value) {
                        dismissAllowingStateLoss()
                    } else {
                        viewModel.clearOpenedDetail()
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_execution_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pendingParts?.let {
            // Pending data is handed over before the collectors below start, so the first lists
            // they collect already reflect it.
            viewModel.updateParts(it, pendingTitle, pendingPinned, pendingLoading)
            pendingParts = null
            pendingTitle = null
        }

        // ── 视图初始化 ──
        val closeBtn = view.findViewById<ImageView>(R.id.btnClose)
        backButton = view.findViewById<ImageView>(R.id.btnBack)
        titleView = view.findViewById(R.id.tvTitle)
        timelineView = view.findViewById(R.id.timelineRecyclerView)
        detailContainer = view.findViewById(R.id.detailContainer)
        // 初始展示步骤列表，详情容器暂不参与嵌套滚动
        detailContainer!!.isNestedScrollingEnabled = false

        titleView!!.text = title
        closeBtn.setOnClickListener { dismiss() }
        // Clearing the opened detail makes the openedDetail collector call clearDetail, which
        // returns the sheet to the list.
        backButton!!.setOnClickListener { viewModel.clearOpenedDetail() }

        // ── RecyclerView 初始化 ──
        val recyclerView = timelineView!!
        // A click only asks the ViewModel to open the item; the detail is shown when openedDetail
        // emits.
        val timelineAdapter = TimelineAdapter { item -> viewModel.openItemDetail(item) }
        adapter = timelineAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = timelineAdapter
        recyclerView.addItemDecoration(TimelineDecoration(requireContext()))
        // With no item animator, frequent list submissions render without change animations.
        recyclerView.itemAnimator = null
        // Up to 20 off-screen item views stay cached, so scrolling back to them needs no
        // rebinding.
        recyclerView.setItemViewCacheSize(20)

        // 用户滚动时暂停列表更新，停止滚动后补交 pending 数据
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // Any state other than idle, including dragging and settling after a fling, counts
                // as scrolling.
                userScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                if (!userScrolling) {
                    pendingTimeline?.let {
                        // The pending list is cleared before it is submitted, so it cannot be
                        // submitted a second time.
                        pendingTimeline = null
                        submitTimelineItems(timelineAdapter, it)
                    }
                }
            }
        })

        // ── ViewModel 数据订阅 ──
        lifecycleScope.launch {
            viewModel.timelineItemsFlow.collect { items ->
                if (userScrolling) {
                    // 用户正在滚动，暂存最新数据，滚动停止后补交
                    pendingTimeline = items
                } else {
                    pendingTimeline = null
                    submitTimelineItems(timelineAdapter, items)
                }
            }
        }
        lifecycleScope.launch {
            // The back-button choice reads detailVisibleFlow at the moment each detail is emitted.
            viewModel.openedDetail.collect { detail ->
                if (detail != null) showDetail(detail, viewModel.detailVisibleFlow.value)
                else clearDetail()
            }
        }
        // 订阅指定块的实时状态
        if (blockId != null) {
            // This covers openBlock calls made before the view existed.
            startBlockObserve()
        }
    }

    override fun onDestroyView() {
        blockJob?.cancel()
        blockJob = null
        // View references are nulled so that later emissions hit the null guards in showDetail and
        // clearDetail and return. sheetHeight and sheetState are kept for the next view.
        currentDetailKey = null
        detailTextView = null
        titleView = null
        backButton = null
        timelineView = null
        detailContainer = null
        adapter = null
        // The callback is removed from the behaviour because the behaviour would otherwise keep a
        // reference to this fragment.
        sheetCallback?.let { bottomSheetBehavior?.removeBottomSheetCallback(it) }
        sheetCallback = null
        bottomSheetBehavior = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
        onDismissCallback = null
    }

    /**
     * 提供 parts 数据给 BottomSheet。
     * - view 已创建 → 直接交给 ViewModel（实时更新）
     * - view 未创建 → 存入 pending，view 创建后注入
     */
    fun showParts(parts: List<Part>, title: String?, pinnedExpanded: Boolean, streaming: Boolean) {
        // Data goes straight to the ViewModel only when the fragment is attached and its view
        // exists; otherwise it waits for onViewCreated.
        if (host != null && view != null) {
            viewModel.updateParts(parts, title, pinnedExpanded, streaming)
        } else {
            pendingParts = parts
            pendingTitle = title
            pendingPinned = pinnedExpanded
            pendingLoading = streaming
        }
    }

    /**
     * 打开指定块的执行详情
     * @param blockId ConversationBlock.AssistantBlock.key
     * @param replyIndex 该块内 ReplyBlock 的序号
     */
    fun openBlock(blockId: String, replyIndex: Int) {
        // The ids are stored even when the view is not ready, so onViewCreated can start observing
        // later.
        this.blockId = blockId
        this.replyIndex = replyIndex
        if (host != null && view != null) {
            startBlockObserve()
        }
    }

    /**
     * Returns silently without an activity or blockId. Any earlier observation is cancelled before
     * a new one starts.
     */
    private fun startBlockObserve() {
        val activity = activity ?: return
        val id = blockId ?: return
        val idx = replyIndex
        blockJob?.cancel()
        val chatVm = ViewModelProvider(activity).get(ChatViewModel::class.java)
        blockJob = lifecycleScope.launch {
            // Collection stops below STARTED and restarts with the current list when the fragment
            // is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                chatVm.timelineItems
                    .map { items -> findBlockAt(items, id, idx) }
                    .distinctUntilChanged()
                    .collect { block ->
                        if (block == null) {
                            // The sheet closes when the key is missing, the match is not an
                            // AssistantBlock, or replyIndex is out of range.
                            dismissAllowingStateLoss()
                            return@collect
                        }
                        // Reasoning texts are joined with blank lines; for example "a" and "b"
                        // become "a\n\nb". An empty result becomes null.
                        val reasoningParts = block.reasoningParts.joinToString("\n\n") { it.text }
                        val title = reasoningParts.ifEmpty { null }
                        // Distinctness is judged on the ReplyBlock alone, so the final-answer flag
                        // is re-read only when that ReplyBlock changes. A missing AssistantBlock
                        // yields false.
                        val aBlock = findItem(chatVm.timelineItems.value, id)
                        viewModel.updateParts(
                            parts = block.stepParts,
                            reasoning = title,
                            isCompleted = block.isStepsCompleted,
                            isFinalAnswer = aBlock?.hasDisplayableParts == true,
                        )
                    }
            }
        }
    }

    /**
     * 提交列表项到 adapter。
     */
    private fun submitTimelineItems(adapter: TimelineAdapter, items: List<TimelineStep>) {
        // Both the collector and the scroll-idle flush submit lists through here.
        adapter.submitList(items)
    }

    private fun findItem(items: List<ConversationBlock>, id: String): ConversationBlock.AssistantBlock? {
        // The first block with a matching key is taken; if it is not an AssistantBlock, the result
        // is null.
        return items.firstOrNull { it.key == id } as? ConversationBlock.AssistantBlock
    }

    private fun findBlockAt(items: List<ConversationBlock>, id: String, idx: Int): ReplyBlock? {
        val block = items.firstOrNull { it.key == id } as? ConversationBlock.AssistantBlock
        // getOrNull returns null rather than throwing for -1 or an out-of-range index.
        return block?.replyBlocks?.getOrNull(idx)
    }

    // 详情页顶部标题：部分工具使用固定兜底文案，其余由 ToolRegistry 给出
    private fun getTitleFor(part: Part.ToolPart): String = when (part) {
        is Part.ToolPart.WebSearchTool -> part.title.ifEmpty { "网络搜索" }
        is Part.ToolPart.BashTool -> part.title.ifEmpty { "命令" }
        is Part.ToolPart.ReadTool -> "读取文件"
        is Part.ToolPart.TodoWriteTool -> "更新任务清单"
        else -> ToolRegistry.describe(part)
    }

    // ── 详情展示 ──

    private fun showDetail(detail: OpenedDetail, hideBackButton: Boolean) {
        // Each guard returns early once onDestroyView has cleared the views.
        val tv = titleView ?: return
        val btn = backButton ?: return
        val tl = timelineView ?: return
        val dc = detailContainer ?: return

        tv.text = when (detail) {
            is OpenedDetail.WithText -> detail.title
            is OpenedDetail.Part -> getTitleFor(detail.part)
        }
        // The back button is hidden while detailVisibleFlow is true; in that state the Back key
        // dismisses the whole sheet.
        btn.visibility = if (hideBackButton) View.GONE else View.VISIBLE
        // 切换到详情页时彻底禁用 timeline 的 nested scrolling，
        // 避免 NestedScrollView ⇄ RecyclerView 的嵌套滚动事件冲突
        tl.visibility = View.GONE
        tl.isNestedScrollingEnabled = false
        dc.isNestedScrollingEnabled = true

        when (detail) {
            is OpenedDetail.WithText -> showTextDetail(dc, detail)
            is OpenedDetail.Part -> showPartDetail(dc, detail)
        }
    }

    /**
     * 更新详情页文本内容（文本已追加新字符）
     */
    private fun showTextDetail(dc: NestedScrollView, detail: OpenedDetail.WithText) {
        // 同一来源连续更新，直接刷新文本（透明替换）
        val tv = detailTextView
        // Reuse needs the same key, a live TextView and a non-empty container; otherwise the view
        // is rebuilt. While text streams in, for example "abc" growing to "abcd", the text is
        // replaced in place and the scroll position is kept.
        if (currentDetailKey == detail.key && tv != null && dc.childCount > 0) {
            val newText = detail.text
            val oldText = tv.text?.toString()
            // The text is assigned only when it changed, which avoids a relayout for identical
            // emissions.
            if (oldText != newText) {
                tv.text = newText
            }
            dc.visibility = View.VISIBLE
            // Dialog sheet 需手动触发布局重求：子 View 高度变化后
            // 外层 design_bottom_sheet 的 wrap_content 不会自动跟随。
            refreshSheetLayout()
            return
        }
        // The rebuild path scrolls back to the top. The key is recorded last, after the new view
        // is in place.
        dc.removeAllViews()
        val newTv = StepViewFactory.createTextView(requireContext(), detail.text)
        detailTextView = newTv
        dc.addView(newTv)
        dc.scrollTo(0, 0)
        dc.visibility = View.VISIBLE
        refreshSheetLayout()
        currentDetailKey = detail.key
    }

    /**
     * 清除详情页，恢复 timeline 列表视图，显示默认标题
     */
    private fun clearDetail() {
        val tv = titleView ?: return
        val btn = backButton ?: return
        val tl = timelineView ?: return
        val dc = detailContainer ?: return
        tv.text = title
        btn.visibility = View.GONE
        dc.removeAllViews()
        // Nulling detailTextView and currentDetailKey makes the next text detail rebuild its view.
        detailTextView = null
        // 详情容器塌陷并禁用嵌套滚动，列表恢复
        dc.visibility = View.GONE
        dc.isNestedScrollingEnabled = false
        tl.visibility = View.VISIBLE
        tl.isNestedScrollingEnabled = true
        // The sheet is relaid out because hiding the container changes its content height.
        refreshSheetLayout()
        currentDetailKey = null
    }

    private fun showPartDetail(dc: NestedScrollView, detail: OpenedDetail.Part) {
        val part = detail.part
        val partId = detail.key
        // 同一来源且已有视图时直接复用
        if (currentDetailKey == partId && dc.childCount > 0) {
            dc.visibility = View.VISIBLE
            refreshSheetLayout()
            return
        }

        dc.removeAllViews()
        // The container no longer holds the text view, so the reference is dropped.
        detailTextView = null
        val view = StepViewFactory.buildStepView(requireContext(), part)
        if (view == null) {
            // Without a view for this part, the container is hidden while the timeline is already
            // gone. The key is recorded, but the empty container fails the reuse check, so the
            // next update builds again.
            dc.visibility = View.GONE
            currentDetailKey = partId
            return
        }

        dc.addView(view)
        dc.scrollTo(0, 0)
        dc.visibility = View.VISIBLE
        refreshSheetLayout()
        currentDetailKey = partId
    }
}
