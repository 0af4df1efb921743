/*
 * Builds and runs a form for creating a scheduled task. It has name and instruction inputs with
 * length limits and live counters, a repeat section whose rows appear or hide by cycle type, a
 * computer toggle with an optional workspace row, and a submit button with a spinner. The host
 * sets the callbacks, reopens its own pickers on those clicks, and writes the choices back through
 * the setters. It reads getFormSnapshot when onCreateClick fires. Every setter stores state and
 * then calls refreshRows, which rebuilds all labels and visibility from the fields. Time lives in
 * two pairs, one for fixed-interval cycles and one for all others, and the current cycle type
 * picks which pair is used.
 */
package com.baidu.dumate.module.schedule.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.ScheduleCreateForm
import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.ToastUtils
import java.util.Calendar

class ScheduleTaskCreateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleBar: View
    private val titleText: TextView
    private val createByChatView: TextView
    private val nameEdit: EditText
    private val instructionEdit: EditText
    private val nameCount: TextView
    private val instructionCount: TextView
    private val computerCard: View
    private val computerSwitch: View
    private val workspaceRow: View
    private val workspaceDivider: View
    private val workspaceValue: TextView
    private val repeatValue: TextView
    private val timeLabel: TextView
    private val timeValue: TextView
    private val dateValue: TextView
    private val intervalValue: TextView
    private val weekdayRow: RecyclerView
    private val dateRow: View
    private val timeRow: View
    private val intervalRow: View
    private val dividerAfterRepeat: View
    private val dividerBeforeTime: View
    private val dividerBeforeInterval: View
    private val createButton: View
    private val creatingProgress: ImageView
    private val createLabel: TextView

    private val weekdayAdapter = WeekdayAdapter()
    /**
     * The cycle type controls which rows refreshRows shows and which time pair the getters and
     * setTime use.
     */
    private var selectedCycleType = ScheduleTaskCycleBottomSheet.CycleType.Daily
    /**
     * The start time for every cycle except FixedInterval is taken from the clock when the view is
     * built.
     */
    private var hour = TimeDefaults.hour()
    private var minute = TimeDefaults.minute()
    /**
     * The fixed-interval start defaults to the next whole hour, so at 23:40 it becomes 0:00.
     */
    private var fixedHour = TimeDefaults.nextHour()
    private var fixedMinute = 0
    /**
     * This count is in selectedIntervalUnit; getFormSnapshot turns it into minutes.
     */
    private var selectedIntervalValue = 30
    private var selectedIntervalUnit = ScheduleTaskCycleBottomSheet.IntervalUnit.Minute
    /**
     * These are days of the month, defaulting to today's date.
     */
    private var selectedDates = listOf(TimeDefaults.dayOfMonth())
    private var computerEnabled = false
    /**
     * While true, the button is disabled, shows submittingText and spins, and clicks are ignored.
     */
    private var creating = false
    private var spinAnimator: ObjectAnimator? = null
    private var submitText: String = "立即创建"
    private var submittingText: String = "正在创建"

    /**
     * All callbacks are optional; when one is null its click only changes local state, or does
     * nothing.
     */
    var onCloseClick: (() -> Unit)? = null
    var onCreateByChatClick: (() -> Unit)? = null
    var onRepeatClick: (() -> Unit)? = null
    var onTimeClick: (() -> Unit)? = null
    var onDateClick: (() -> Unit)? = null
    var onIntervalClick: (() -> Unit)? = null
    var onComputerSwitchChanged: ((Boolean) -> Unit)? = null
    var onWorkspaceClick: (() -> Unit)? = null
    var onCreateClick: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_schedule_task_create, this, true)
        titleBar = findViewById(R.id.dumate_schedule_task_title_bar)
        titleText = findViewById(R.id.dumate_schedule_task_tv_title)
        createByChatView = findViewById(R.id.dumate_schedule_task_tv_create_by_chat)
        nameEdit = findViewById(R.id.dumate_schedule_task_et_name)
        instructionEdit = findViewById(R.id.dumate_schedule_task_et_instruction)
        nameCount = findViewById(R.id.dumate_schedule_task_tv_name_count)
        instructionCount = findViewById(R.id.dumate_schedule_task_tv_instruction_count)
        computerCard = findViewById(R.id.dumate_schedule_task_computer_card)
        computerSwitch = findViewById(R.id.dumate_schedule_task_switch_computer)
        workspaceRow = findViewById(R.id.dumate_schedule_task_workspace_row)
        workspaceDivider = findViewById(R.id.dumate_schedule_task_divider_before_workspace)
        workspaceValue = findViewById(R.id.dumate_schedule_task_tv_workspace_value)
        repeatValue = findViewById(R.id.dumate_schedule_task_tv_repeat_value)
        timeLabel = findViewById(R.id.dumate_schedule_task_tv_time_label)
        timeValue = findViewById(R.id.dumate_schedule_task_tv_time_value)
        dateValue = findViewById(R.id.dumate_schedule_task_tv_date_value)
        intervalValue = findViewById(R.id.dumate_schedule_task_tv_interval_value)
        weekdayRow = findViewById(R.id.dumate_schedule_task_weekday_row)
        dateRow = findViewById(R.id.dumate_schedule_task_date_row)
        timeRow = findViewById(R.id.dumate_schedule_task_time_row)
        intervalRow = findViewById(R.id.dumate_schedule_task_interval_row)
        dividerAfterRepeat = findViewById(R.id.dumate_schedule_task_divider_after_repeat)
        dividerBeforeTime = findViewById(R.id.dumate_schedule_task_divider_before_time)
        dividerBeforeInterval = findViewById(R.id.dumate_schedule_task_divider_before_interval)
        createButton = findViewById(R.id.dumate_schedule_task_btn_create)
        creatingProgress = findViewById(R.id.dumate_schedule_task_progress_creating)
        createLabel = findViewById(R.id.dumate_schedule_task_tv_create)

        // Every view must be found before this point, because the counter setup below already
        // calls updateSubmitButton, which reads both inputs.
        setupClickListeners()
        setupWeekdayRow()
        updateComputerSwitch()
        // The name is capped at 50 characters; the instruction cap of 3000 is set in
        // setupInstructionCounter.
        watchCount(nameEdit, nameCount, 50)
        setupInstructionCounter()
        // 设置指令输入框的触摸监听器，在内容超出时确保输入框可以滚动
        setupTouchListener()
        // This fills the repeat section from the default state before the first layout.
        refreshRows()
        updateSubmitButton()
    }

    private fun setupClickListeners() {
        findViewById<View>(R.id.dumate_schedule_task_iv_close).setOnClickListener { onCloseClick?.invoke() }
        createByChatView.setOnClickListener { onCreateByChatClick?.invoke() }
        findViewById<View>(R.id.dumate_schedule_task_iv_cycle_help).setOnClickListener {
            ToastUtils.showToastRes(R.string.dumate_schedule_task_cycle_help)
        }
        findViewById<View>(R.id.dumate_schedule_task_repeat_row).setOnClickListener { onRepeatClick?.invoke() }
        timeRow.setOnClickListener { onTimeClick?.invoke() }
        dateRow.setOnClickListener { onDateClick?.invoke() }
        intervalRow.setOnClickListener { onIntervalClick?.invoke() }
        // The switch flips local state first and then reports the new value; it does not show the
        // workspace row, so the host has to call setWorkspaceVisible.
        computerSwitch.setOnClickListener {
            setComputerEnabled(!computerEnabled)
            onComputerSwitchChanged?.invoke(computerEnabled)
        }
        workspaceRow.setOnClickListener { onWorkspaceClick?.invoke() }
        // The button stays clickable even when the fields are empty; only its background shows
        // that. The checks run in order and only the first failing message appears, so
        // onCreateClick fires only after all of them pass.
        createButton.setOnClickListener {
            if (!creating) {
                when {
                    nameEdit.text.isBlank() -> ToastUtils.showToast("请输入任务名称")
                    instructionEdit.text.isBlank() -> ToastUtils.showToast("请输入任务指令")
                    instructionEdit.text.length > 3000 -> ToastUtils.showToast("任务指令超出字数限制")
                    else -> onCreateClick?.invoke()
                }
            }
        }
    }

    fun setComputerEnabled(enabled: Boolean) {
        computerEnabled = enabled
        updateComputerSwitch()
    }

    fun setWorkspaceName(workspaceName: String) {
        workspaceValue.text = workspaceName
    }

    /**
     * The card height is set in pixels from dp. At density 3 it is 408 px with the workspace row
     * and 228 px without it. The params are reassigned so that a new layout is requested.
     */
    fun setWorkspaceVisible(visible: Boolean) {
        // 根据分辨率计算高度：有工作区136dp，无工作区76dp
        val density = resources.displayMetrics.density
        val heightPx = if (visible) {
            (136f * density).toInt()  // 136dp，有工作区时高度
        } else {
            (76f * density).toInt()  // 76dp，无工作区时高度
        }
        
        workspaceRow.visibility = if (visible) VISIBLE else GONE
        workspaceDivider.visibility = if (visible) VISIBLE else GONE

        val params = computerCard.layoutParams
        params.height = heightPx
        computerCard.layoutParams = params
    }

    fun setTitleText(text: CharSequence) {
        titleText.text = text
    }

    fun setCreateByChatVisible(visible: Boolean) {
        createByChatView.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * This needs the title bar's layout params to be MarginLayoutParams for the cast to succeed.
     */
    fun setTitleBarTopMargin(topMargin: Int) {
        (titleBar.layoutParams as MarginLayoutParams).apply {
            this.topMargin = topMargin
            titleBar.layoutParams = this
        }
    }

    fun setOnTitleBarTouchListener(listener: OnTouchListener?) {
        titleBar.setOnTouchListener(listener)
    }

    /**
     * The label changes at once only when it is the one on show; otherwise updateSubmitButton
     * picks the text up on the next state change.
     */
    fun setSubmitText(text: String) {
        submitText = text
        if (!creating) createLabel.text = text
    }

    fun setSubmittingText(text: String) {
        submittingText = text
        if (creating) createLabel.text = text
    }

    /**
     * This drives the spinner, the label and the enabled state together through
     * updateSubmitButton.
     */
    fun setCreating(creating: Boolean) {
        this.creating = creating
        updateSubmitButton()
    }

    /**
     * Both texts are trimmed. The hour and minute come from the pair that matches the cycle type,
     * and an interval of 2 Hour is sent as 120 minutes. Weekdays arrive as sorted numbers from 1
     * to 7.
     */
    fun getFormSnapshot(): ScheduleCreateForm {
        return ScheduleCreateForm(
            name = nameEdit.text.toString().trim(),
            instruction = instructionEdit.text.toString().trim(),
            cycleType = selectedCycleType,
            hour = getSelectedHour(),
            minute = getSelectedMinute(),
            weekdays = weekdayAdapter.selectedWeekdays(),
            dates = selectedDates,
            intervalMinutes = if (selectedIntervalUnit == ScheduleTaskCycleBottomSheet.IntervalUnit.Hour) {
                selectedIntervalValue * 60
            } else {
                selectedIntervalValue
            },
            computerEnabled = computerEnabled
        )
    }

    fun getSelectedCycleType(): ScheduleTaskCycleBottomSheet.CycleType = selectedCycleType

    /**
     * Choosing the same type only refreshes, so a chosen fixed start survives. Switching to
     * FixedInterval resets its start to the next whole hour, so at 14:25 it becomes 15:00.
     * Switching away leaves hour and minute as they were.
     */
    fun setSelectedCycleType(cycleType: ScheduleTaskCycleBottomSheet.CycleType) {
        if (selectedCycleType == cycleType) {
            refreshRows()
            return
        }
        if (cycleType == ScheduleTaskCycleBottomSheet.CycleType.FixedInterval) {
            fixedHour = TimeDefaults.nextHour()
            fixedMinute = 0
        }
        selectedCycleType = cycleType
        refreshRows()
    }

    fun getSelectedHour(): Int {
        return if (selectedCycleType == ScheduleTaskCycleBottomSheet.CycleType.FixedInterval) {
            fixedHour
        } else {
            hour
        }
    }

    fun getSelectedMinute(): Int {
        return if (selectedCycleType == ScheduleTaskCycleBottomSheet.CycleType.FixedInterval) {
            fixedMinute
        } else {
            minute
        }
    }

    fun getSelectedDates(): List<Int> = selectedDates

    /**
     * The dates are stored as given with no range check; an empty list shows an empty date label.
     */
    fun setSelectedDates(dates: List<Int>) {
        selectedDates = dates
        refreshRows()
    }

    fun getSelectedIntervalValue(): Int = selectedIntervalValue

    fun getSelectedIntervalUnit(): ScheduleTaskCycleBottomSheet.IntervalUnit = selectedIntervalUnit

    fun setInterval(value: Int, unit: ScheduleTaskCycleBottomSheet.IntervalUnit) {
        // Hours are clamped to 1..23 and minutes to 1..60, so (90, Minute) becomes 60 minutes and
        // (0, Hour) becomes 1 hour.
        selectedIntervalValue = value.coerceIn(1, if (unit == ScheduleTaskCycleBottomSheet.IntervalUnit.Hour) 23 else 60)
        selectedIntervalUnit = unit
        refreshRows()
    }

    /**
     * Values are clamped, so (25, -3) gives 23:00. They go into the pair for the current cycle, so
     * the cycle type must be set first.
     */
    fun setTime(hour: Int, minute: Int) {
        val safeHour = hour.coerceIn(0, 23)
        val safeMinute = minute.coerceIn(0, 59)
        if (selectedCycleType == ScheduleTaskCycleBottomSheet.CycleType.FixedInterval) {
            fixedHour = safeHour
            fixedMinute = safeMinute
        } else {
            this.hour = safeHour
            this.minute = safeMinute
        }
        refreshRows()
    }

    /**
     * This restores a saved form. applyCycleType skips the fixed-interval reset, and setTime then
     * writes the saved time into the right pair. Empty dates fall back to today. Empty weekdays
     * keep the adapter's current selection. Workspace visibility follows computerEnabled, and the
     * workspace name is applied only when it is present.
     */
    fun bindForm(form: ScheduleCreateForm) {
        nameEdit.setText(form.name)
        nameEdit.setSelection(nameEdit.text.length)
        instructionEdit.setText(form.instruction)
        applyCycleType(form.cycleType)
        setTime(form.hour, form.minute)
        setSelectedDates(form.dates.ifEmpty { listOf(TimeDefaults.dayOfMonth()) })
        if (form.weekdays.isNotEmpty()) {
            weekdayAdapter.setSelectedWeekdays(form.weekdays)
        }
        val (value, unit) = TimeDefaults.intervalFor(form.intervalMinutes)
        setInterval(value, unit)
        setComputerEnabled(form.computerEnabled)
        setWorkspaceVisible(form.computerEnabled)
        form.workspaceName?.let { setWorkspaceName(it) }
    }

    /**
     * This sets the type without the fixed-start reset in setSelectedCycleType, so a restored
     * fixed time is not overwritten.
     */
    private fun applyCycleType(cycleType: ScheduleTaskCycleBottomSheet.CycleType) {
        selectedCycleType = cycleType
        refreshRows()
    }

    private fun addMaxLengthFilter(editText: EditText, maxLength: Int) {
        // Earlier length filters of both kinds are dropped so that repeated calls do not stack
        // limits, while all other filters are kept.
        val olds = editText.filters.filter { it !is InputFilter.LengthFilter && it !is MaxLengthFilter }
        editText.filters = (olds + MaxLengthFilter(maxLength, "最多输入${maxLength}字哦")).toTypedArray()
    }

    private fun watchCount(editText: EditText, label: TextView, maxLength: Int) {
        addMaxLengthFilter(editText, maxLength)
        // The counter and the button background refresh on every text change, and once right away
        // for the initial text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshCount(label, editText, maxLength)
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        refreshCount(label, editText, maxLength)
    }

    private fun refreshCount(label: TextView, editText: EditText, maxLength: Int) {
        label.text = countLabel(editText.text.length, maxLength)
        updateSubmitButton()
    }

    /**
     * Builds "count/max" with two colours. For 12 of 50, characters 0..2 take the count colour and
     * 2..5 take the placeholder colour. The count is grey at zero, uses the high colour above max,
     * and the primary colour otherwise.
     */
    private fun countLabel(count: Int, max: Int): SpannableString {
        val full = "$count/$max"
        val span = SpannableString(full)
        val countColor = when {
            count == 0 -> ContextCompat.getColor(context, R.color.dumate_schedule_task_text_placeholder)
            count > max -> ContextCompat.getColor(context, R.color.permission_badge_high_text)
            else -> ContextCompat.getColor(context, R.color.dumate_schedule_task_text_primary)
        }
        span.setSpan(ForegroundColorSpan(countColor), 0, count.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.dumate_schedule_task_text_placeholder)),
            count.toString().length,
            full.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    private fun setupWeekdayRow() {
        // The weekdays are laid out in a single left-to-right row.
        weekdayRow.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        weekdayRow.adapter = weekdayAdapter
    }

    private fun startSpinner() {
        // A running spinner is left alone, so calls on every keystroke while creating do not
        // restart it. A stopped leftover is cancelled before a new one is made.
        if (spinAnimator?.isRunning == true) return
        creatingProgress.visibility = VISIBLE
        spinAnimator?.cancel()
        // The spinner turns one full rotation every 1.5 seconds, linearly and forever, until
        // stopSpinner cancels it.
        val anim = ObjectAnimator.ofFloat(creatingProgress, View.ROTATION, 0f, 360f).apply {
            duration = 1500
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        anim.start()
        spinAnimator = anim
    }

    private fun stopSpinner() {
        spinAnimator?.cancel()
        spinAnimator = null
        // Rotation is reset so the next spin starts upright, and the icon hides.
        creatingProgress.rotation = 0f
        creatingProgress.visibility = GONE
    }

    override fun onDetachedFromWindow() {
        // The endless animator is stopped before detaching so it does not keep running for a view
        // that is off screen.
        stopSpinner()
        super.onDetachedFromWindow()
    }

    private fun updateComputerSwitch() {
        computerSwitch.setBackgroundResource(
            if (computerEnabled) R.drawable.schedule_task_bg_switch_on else R.drawable.schedule_task_bg_switch_off
        )
    }

    private fun updateSubmitButton() {
        // ok affects only the background; whether the button is enabled depends only on creating.
        val ok = nameEdit.text.isNotBlank() && instructionEdit.text.isNotBlank()
        createButton.isEnabled = !creating
        // This runs on every text change through the counters, so start and stop have to be cheap
        // when there is nothing to change.
        if (creating) startSpinner() else stopSpinner()
        createLabel.text = if (creating) submittingText else submitText
        createButton.background = ContextCompat.getDrawable(
            context, if (!creating && ok) R.drawable.schedule_task_bg_confirm_button else R.drawable.schedule_task_bg_button_disabled
        )
    }

    /**
     * Hourly hides the time row and the divider after repeat. Monthly shows the date row and the
     * divider before time. Weekly shows the weekday row. FixedInterval shows the interval row and
     * its divider, and relabels the time as a start time.
     */
    private fun refreshRows() {
        val cycle = getSelectedCycleType()
        val isFixed = cycle == ScheduleTaskCycleBottomSheet.CycleType.FixedInterval
        val showTime = cycle != ScheduleTaskCycleBottomSheet.CycleType.Hourly
        val showDate = cycle == ScheduleTaskCycleBottomSheet.CycleType.Monthly
        val showWeek = cycle == ScheduleTaskCycleBottomSheet.CycleType.Weekly

        repeatValue.text = cycle.valueLabel
        timeLabel.text = if (isFixed) "开始时间" else "时间"
        // The time is zero-padded, so 9 and 5 become 09:05.
        timeValue.text = String.format("%02d:%02d", getSelectedHour(), getSelectedMinute())
        // Each date gets a day suffix and they are joined with a list separator; the label is
        // cleared when the cycle is not Monthly.
        dateValue.text = if (showDate) selectedDates.joinToString("、") { "${it}日" } else ""
        intervalValue.text = "${selectedIntervalValue}${selectedIntervalUnit.label}"

        weekdayRow.visibility = if (showWeek) VISIBLE else GONE
        dateRow.visibility = if (showDate) VISIBLE else GONE
        timeRow.visibility = if (showTime) VISIBLE else GONE
        intervalRow.visibility = if (isFixed) VISIBLE else GONE
        dividerAfterRepeat.visibility = if (cycle == ScheduleTaskCycleBottomSheet.CycleType.Hourly) GONE else VISIBLE
        dividerBeforeTime.visibility = if (showDate) VISIBLE else GONE
        dividerBeforeInterval.visibility = if (isFixed) VISIBLE else GONE
    }

    /**
     * 设置指令输入框字数统计
     */
    private fun setupInstructionCounter() {
        // This limit matches the 3000 check in the create button handler.
        addMaxLengthFilter(instructionEdit, 3000)
        instructionEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateInstructionCount()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        updateInstructionCount()
    }

    /**
     * 更新指令输入框字数显示
     */
    private fun updateInstructionCount() {
        instructionCount.text = countLabel(instructionEdit.text.length, 3000)
        updateSubmitButton()
    }
    
    /**
     * Only ACTION_DOWN is inspected, before normal dispatch, and the event always continues on to
     * the children.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            hideKeyboardIfOutside(event)
        }
        return super.dispatchTouchEvent(event)
    }
    
    /**
     * 点击键盘外部时收起键盘
     */
    private fun hideKeyboardIfOutside(event: MotionEvent) {
        // Only the name and instruction inputs are handled; any other focused view, or no focus at
        // all, leaves the keyboard open.
        val focused = findFocus(
        ) as? EditText ?: return
        
        // 只处理名称和指令输入框
        if (focused != nameEdit && focused != instructionEdit) {
            return
        }
        
        // 检查是否点击在输入框内部
        val isTouchInsideNameEdit = isTouchInside(event, nameEdit)
        val isTouchInsideInstructionEdit = isTouchInside(event, instructionEdit)
        
        // 如果不在任何输入框内，收起键盘
        if (!isTouchInsideNameEdit && !isTouchInsideInstructionEdit) {
            focused.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(windowToken, 0)
        }
    }
    
    /**
     * The touch's raw screen position is compared with the view's screen bounds. The edges count
     * as inside, and a view that is not VISIBLE never matches.
     */
    private fun isTouchInside(event: MotionEvent, view: View): Boolean {
        // 检查视图是否可见
        if (view.visibility != View.VISIBLE) {
            return false
        }
        
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        
        val left = location[0]
        val top = location[1]
        val right = left + view.width
        val bottom = top + view.height
        
        return x >= left && x <= right && y >= top && y <= bottom
    }

    /**
     * 设置指令输入框的触摸监听器
     */
    private fun setupTouchListener() {
        instructionEdit.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 请求父容器不拦截触摸事件，让输入框可以处理滚动
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            if (event.action == MotionEvent.ACTION_UP
                || event.action == MotionEvent.ACTION_CANCEL
            ) {
                // 触摸结束后，允许父容器重新拦截触摸事件
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false lets the EditText still handle the touch itself, for focus, the
            // cursor and scrolling.
            false
        }
    }

    /**
     * 自定义输入过滤器，支持自定义toast提示
     */
    class MaxLengthFilter(
        private val maxLength: Int,
        private val toast: String
    ) : InputFilter {
        override fun filter(
            source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence? {
            // keep is the room left after the replaced range is removed: maxLength − (dest length
            // − replaced length). With max 50, dest 48 and a 5-character paste, keep is 2, so only
            // the first 2 characters go in and the toast shows. When keep is at or below zero,
            // everything is rejected. Null accepts the source unchanged.
            val keep = maxLength - ((dest?.length ?: 0) - (dend - dstart))
            return if (keep <= 0) {
                showOverflowToast(source, start, end)
                ""
            } else if (keep < end - start) {
                showOverflowToast(source, start, end)
                source?.subSequence(start, start + keep)
            } else {
                null
            }
        }

        private fun showOverflowToast(source: CharSequence?, start: Int, end: Int) {
            // Deletions arrive with an empty source, so they never show the overflow toast.
            if (end > start && !source.isNullOrEmpty()) {
                ToastUtils.showToast(toast)
            }
        }
    }

    /**
     * selected holds zero-based positions, where 0 is the first label. It starts as {0}.
     */
    private class WeekdayAdapter : RecyclerView.Adapter<WeekdayAdapter.WeekdayViewHolder>() {
        private val labels = listOf("一", "二", "三", "四", "五", "六", "日")
        private val selected = mutableSetOf(0)

        class WeekdayViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        fun selectedWeekdays(): List<Int> {
            // Positions are turned back into 1..7 and sorted, whatever order they were clicked in.
            return selected.map { it + 1 }.sorted()
        }

        override fun getItemCount(): Int = labels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekdayViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_schedule_task_weekday, parent, false) as TextView
            return WeekdayViewHolder(view)
        }

        override fun onBindViewHolder(holder: WeekdayViewHolder, position: Int) {
            val context = holder.textView.context
            // The click listener captures isSelected at bind time; notifyItemChanged rebinds the
            // item so the next click sees the new state.
            val isSelected = selected.contains(position)
            holder.textView.apply {
                text = labels[position]
                background = ContextCompat.getDrawable(
                    context,
                    if (isSelected) {
                        R.drawable.schedule_task_bg_weekday_selected
                    } else {
                        R.drawable.schedule_task_bg_weekday_normal
                    }
                )
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isSelected) R.color.dumate_schedule_task_bg_card else R.color.tool_text_secondary
                    )
                )
                setTypeface(null, if (isSelected) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
                this.isSelected = isSelected
                setOnClickListener {
                    // The last selected day cannot be cleared, so a weekly form always has at
                    // least one day.
                    if (isSelected && selected.size == 1) {
                        return@setOnClickListener
                    }
                    if (isSelected) {
                        selected.remove(position)
                    } else {
                        selected.add(position)
                    }
                    notifyItemChanged(position)
                }
            }
        }

        /**
         * 设置选中的星期（1=周一，7=周日）
         */
        fun setSelectedWeekdays(weekdays: List<Int>) {
            selected.clear()
            weekdays.forEach { day ->
                selected.add(day - 1)
            }
            notifyDataSetChanged()
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Each attach adds a spacing decoration sized from the dp16 dimension.
            recyclerView.addItemDecoration(
                SpacingDecoration(recyclerView.resources.getDimensionPixelSize(R.dimen.dp16))
            )
        }
    }

    private class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only items after the first get a left offset, so the gaps fall between items and not
            // before the row.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = spacing
            }
        }
    }

    private object TimeDefaults {
        /**
         * Each call reads a fresh Calendar in the device's default time zone.
         */
        fun hour(): Int = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        fun minute(): Int = Calendar.getInstance()[Calendar.MINUTE]
        /**
         * The hour wraps past midnight, so 23 gives 0.
         */
        fun nextHour(): Int = (hour() + 1) % 24
        fun dayOfMonth(): Int = Calendar.getInstance()[Calendar.DAY_OF_MONTH]

        fun intervalFor(minutes: Int): Pair<Int, ScheduleTaskCycleBottomSheet.IntervalUnit> {
            // Whole hours of 60 minutes or more use Hour, clamped to 1..23; anything else uses
            // Minute, clamped to 1..60. So 120 gives (2, Hour), 90 gives (60, Minute), 1500 gives
            // (23, Hour) and 0 gives (1, Minute).
            return if (minutes % 60 == 0 && minutes >= 60) {
                (minutes / 60).coerceIn(1, 23) to ScheduleTaskCycleBottomSheet.IntervalUnit.Hour
            } else {
                minutes.coerceIn(1, 60) to ScheduleTaskCycleBottomSheet.IntervalUnit.Minute
            }
        }
    }

}
