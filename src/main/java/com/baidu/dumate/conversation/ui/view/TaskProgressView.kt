/*
 * Shows task steps as a header (spinner, completed/total counter, chevron) above a list that
 * expands and collapses. setTodos stores the list and hides the whole view when the list is empty.
 * It then updates the counter and runs the spinner only while the task is running with pending or
 * in-progress steps left, rebuilding the rows only when expanded. Tapping the header flips the
 * expanded state, rebuilds the rows from the stored list and reports the new state through
 * onExpandedChanged. A pre-draw listener caps the list container at 300dp, and updateHeaderPadding
 * sets the header's start padding from the expanded and spinner state after each change.
 */
package com.baidu.dumate.conversation.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.databinding.ItemTaskProgressTodoBinding
import com.baidu.dumate.databinding.ViewTaskProgressBinding

/**
 * 任务进度视图 — 任务步骤容器
 *
 * 包含 Header（加载指示器 + 文字 + 展开箭头）和可展开的步骤列表。
 */
class TaskProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The two-argument binding inflate attaches the layout directly to this view.
     */
    private val binding = ViewTaskProgressBinding.inflate(
        LayoutInflater.from(context), this
    )

    /** 是否展开步骤列表 */
    private var expanded = false

    /** 当前任务列表 */
    private var todos = emptyList<TodoItemBean>()

    /** 加载动画 */
    private var spinnerAnimator: ObjectAnimator? = null
    /**
     * Keeps repeated setTodos calls from recreating the animator while it is already running.
     */
    private var spinning = false

    /** 展开状态变化回调 */
    var onExpandedChanged: ((Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL

        // 清除默认样式
        background = null
        elevation = 0f
        translationZ = 0f

        clipToPadding = true
        clipChildren = true

        // 限制步骤列表最大高度为 300dp（超过后可滚动）
        binding.taskProgressListContainer.viewTreeObserver.addOnPreDrawListener {
            val scroll = binding.taskProgressListContainer
            val maxHeight = dpToPx(300)
            // Example at density 2: maxHeight is 600px, so a container measuring 800px gets a
            // fixed height of 600 and scrolls its content.
            if (scroll.layoutParams.height != maxHeight && scroll.measuredHeight > maxHeight) {
                val params = scroll.layoutParams
                params.height = maxHeight
                scroll.layoutParams = params
                scroll.requestLayout()
            } else if (scroll.layoutParams.height == maxHeight &&
                binding.taskProgressListLayout.measuredHeight + scroll.paddingTop + scroll.paddingBottom <= maxHeight
            ) {
                // 内容变短后恢复自适应高度
                val params = scroll.layoutParams
                // The inner list's height plus the container padding is measured, because the
                // capped container itself stays at 600. For example a 500px list with no padding
                // fits, so the container goes back to wrap_content.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                scroll.layoutParams = params
                scroll.requestLayout()
            }
            // Returning true lets the current frame draw; the requested layout applies on the next
            // pass.
            true
        }

        // Header 点击切换展开/收起
        binding.taskProgressHeader.setOnClickListener { toggleExpanded() }

        // Stays hidden until setTodos receives a non-empty list.
        visibility = GONE
    }

    /**
     * 绑定任务列表并更新显示
     * @param todos 任务列表
     * @param isRunning 是否正在执行
     */
    fun setTodos(todos: List<TodoItemBean>, isRunning: Boolean) {
        // Stored even when empty, so a later expand renders the current list.
        this.todos = todos

        if (todos.isEmpty()) {
            visibility = GONE
            stopSpinner()
            return
        }

        visibility = VISIBLE

        // Example: statuses completed, in_progress and pending give pendingCount 2, completedCount
        // 1 and counter "1/3". Any other status counts only towards the total.
        val pendingCount = todos.count { it.status == "pending" || it.status == "in_progress" }
        val completedCount = todos.count { it.status == "completed" }

        // 进度计数
        binding.taskProgressCounter.text = "$completedCount/${todos.size}"

        // 更新加载状态
        if (isRunning && pendingCount > 0) {
            // startSpinner returns early while already spinning, so repeated updates keep a single
            // animator.
            startSpinner()
        } else {
            stopSpinner()
        }

        // 展开状态下刷新列表
        if (expanded) {
            renderItems(todos)
        }
    }

    // ---- 加载动画 ----

    private fun startSpinner() {
        if (spinning) return
        binding.taskProgressSpinner.setImageResource(R.drawable.ic_task_progress_spinner)
        binding.taskProgressSpinner.visibility = VISIBLE
        // Ends any animator still held before a new one replaces it.
        spinnerAnimator?.cancel()
        val animator = ObjectAnimator.ofFloat(binding.taskProgressSpinner, "rotation", 0f, 360f).apply {
            duration = 1500
            // Repeats until stopSpinner cancels it, which also happens when the view is detached.
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        spinnerAnimator = animator
        spinning = true
        updateHeaderPadding()
    }

    private fun stopSpinner() {
        // Even when not spinning, the spinner is forced to GONE so that it is hidden from the
        // first setTodos onwards, and the padding is recalculated.
        if (!spinning) {
            // 已经不在 spinning 状态，确保 spinner 隐藏
            binding.taskProgressSpinner.visibility = GONE
            updateHeaderPadding()
            return
        }
        spinnerAnimator?.cancel()
        spinnerAnimator = null
        // The cancelled animation can leave the icon at any angle, so rotation goes back to 0.
        binding.taskProgressSpinner.rotation = 0f
        binding.taskProgressSpinner.visibility = GONE
        spinning = false
        updateHeaderPadding()
    }

    // ---- 展开/收起 ----

    private fun toggleExpanded() {
        expanded = !expanded
        binding.taskProgressChevron.animate()
            .rotation(if (expanded) 90f else 0f)
            .setDuration(200)
            .start()

        if (expanded) {
            renderItems(todos)
            binding.taskProgressListContainer.visibility = VISIBLE
            // Expanded uses 16dp vertical padding and collapsed uses 9dp. updateHeaderPadding runs
            // afterwards and may replace the 16dp start padding set here.
            binding.taskProgressHeader.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        } else {
            binding.taskProgressListContainer.visibility = GONE
            binding.taskProgressHeader.setPadding(dpToPx(16), dpToPx(9), dpToPx(16), dpToPx(9))
        }
        updateHeaderPadding()

        onExpandedChanged?.invoke(expanded)
    }

    /** 更新 Header 起始内边距 */
    private fun updateHeaderPadding() {
        val dp16 = dpToPx(16)
        val dp9 = dpToPx(9)
        val hasSpinner = binding.taskProgressSpinner.visibility == VISIBLE
        // 收起态 + 有加载指示器 → 9dp，其余（展开态 或 无加载指示器）→ 16dp
        val p = if (expanded || !hasSpinner) dp16 else dp9
        // Nothing is set when the start padding is already right, which avoids an extra layout
        // request.
        if (binding.taskProgressHeader.paddingStart == p) return
        binding.taskProgressHeader.setPaddingRelative(p, binding.taskProgressHeader.paddingTop, binding.taskProgressHeader.paddingEnd, binding.taskProgressHeader.paddingBottom)
    }

    // ---- 渲染步骤列表 ----

    private fun renderItems(todoList: List<TodoItemBean>) {
        val container = binding.taskProgressListLayout
        // The list is rebuilt completely on every render; row views are never reused.
        container.removeAllViews()
        todoList.forEachIndexed { index, todo ->
            val isLast = index == todoList.lastIndex
            container.addView(createItemView(container, todo, index, isLast))
        }
    }

    private fun createItemView(parent: ViewGroup, todo: TodoItemBean, index: Int, isLast: Boolean): View {
        val itemBinding = ItemTaskProgressTodoBinding.inflate(
            LayoutInflater.from(context), parent, false
        )

        // 步骤编号 / 完成图标
        bindStatus(itemBinding, todo, index)

        // 虚线连接（最后一项隐藏）
        itemBinding.dashLine.visibility = if (isLast) GONE else VISIBLE

        // 任务文字 — subject 为空时 fallback 到 content
        val rawText = todo.subject?.takeIf { it.isNotBlank() } ?: todo.content
        // A null or blank subject falls back to content.
        itemBinding.content.text = rawText
        itemBinding.content.setTypeface(
            if (todo.status == "in_progress") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        )

        // 非末尾项底部间距 23dp
        (itemBinding.content.layoutParams as MarginLayoutParams).bottomMargin =
            if (isLast) 0 else dpToPx(23)

        // Each row is inflated with attachToRoot false and returned for renderItems to add in
        // order.
        return itemBinding.root
    }

    private fun bindStatus(binding: ItemTaskProgressTodoBinding, todo: TodoItemBean, index: Int) {
        // Numbers are shown 1-based, so index 0 displays "1". Completed rows show the done icon
        // instead of a number.
        when (todo.status) {
            "completed" -> {
                binding.statusCircle.background = null
                binding.statusDone.visibility = VISIBLE
                binding.statusIndex.visibility = GONE
            }
            "in_progress" -> {
                binding.statusCircle.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_task_progress_step_active
                )
                binding.statusDone.visibility = GONE
                binding.statusIndex.visibility = VISIBLE
                binding.statusIndex.text = (index + 1).toString()
                binding.statusIndex.setTextColor(0xFFFFFFFF.toInt())
                binding.statusIndex.setTypeface(Typeface.DEFAULT_BOLD)
            }
            else -> { // 其余状态
                // Any other status value, including pending, gets the pending background and a
                // plain black number.
                binding.statusCircle.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_task_progress_step_pending
                )
                binding.statusDone.visibility = GONE
                binding.statusIndex.visibility = VISIBLE
                binding.statusIndex.text = (index + 1).toString()
                binding.statusIndex.setTextColor(0xFF000000.toInt())
                binding.statusIndex.setTypeface(Typeface.DEFAULT)
            }
        }
    }

    // ---- 工具方法 ----

    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator and clears spinning, so after reattaching the next setTodos
        // can start it again.
        stopSpinner()
    }
}
