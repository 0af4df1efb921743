/*
 * Drives a form view for creating or editing a scheduled job, choosing the mode from the arguments
 * that newInstance sets. A parcelled task puts the form into edit mode and prefills it through
 * formOf. Click handlers on the view open the cycle sheet, the interval sheet, a time picker and a
 * day-of-month dialog, and each hands the choice back into the form. On submit the form snapshot
 * becomes a cron expression and a first-run time, which are sent as a create or update request in
 * the view's lifecycle scope. On success a toast is shown and the host activity is asked to
 * dismiss.
 */
package com.baidu.dumate.module.schedule.fragment

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.schedule.CronConverter
import app.schedule.ScheduleCreateForm
import com.baidu.dumate.module.schedule.ScheduleTaskCallback
import com.baidu.dumate.module.schedule.model.ScheduleTask
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.module.schedule.view.ScheduleTaskCreateView
import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 定时任务创建 / 编辑页：承载 [ScheduleTaskCreateView]，提交时把表单转成 cron 调用
 * `/scheduler/job/create`（新建）或 `/scheduler/job/update`（编辑），成功后交给宿主的
 * [ScheduleTaskCallback.onDismiss] 关闭并刷新。
 */
class ScheduleTaskCreateFragment : Fragment() {

    /**
     * Belongs to the fragment rather than the view, so onDestroy can cancel whatever this request
     * object still has pending.
     */
    private val scheduleRequest = ScheduleRequest()
    /**
     * Nulled in onDestroyView, so the submit's finally block skips the reset once the view is
     * gone.
     */
    private var createView: ScheduleTaskCreateView? = null

    /**
     * Read from the arguments again on each access; a non-null value means edit mode, and both
     * onViewCreated and submit branch on it.
     */
    private val editingTask: ScheduleTask?
        get() = arguments?.let { BundleCompat.getParcelable(it, ARG_TASK, ScheduleTask::class.java) }

    /**
     * Empty when no mode was passed, and submit then reports "manual" for a new job.
     */
    private val mode: String
        get() = arguments?.getString(ARG_MODE).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated view is the form itself, which is why onViewCreated can cast it back.
        return ScheduleTaskCreateView(inflater.context).also { createView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val form = view as ScheduleTaskCreateView
        // This runs only in edit mode, which relabels the form, hides the create-by-chat entry and
        // prefills the fields from the task.
        editingTask?.let { task ->
            form.setTitleText("编辑定时任务")
            form.setSubmitText("保存")
            form.setSubmittingText("正在保存")
            form.setCreateByChatVisible(false)
            form.bindForm(formOf(task))
        }
        form.onCloseClick = { close() }
        // The sheet opens with the form's current cycle type highlighted, and the chosen type goes
        // to CycleTypeSelectedCallback for this form.
        form.onRepeatClick = {
            ScheduleTaskCycleBottomSheet(requireContext(), form.getSelectedCycleType(), CycleTypeSelectedCallback(form)).show()
        }
        form.onIntervalClick = {
            ScheduleTaskCycleBottomSheet.showInterval(
                requireContext(),
                form.getSelectedIntervalValue(),
                form.getSelectedIntervalUnit(),
                IntervalUnitSelectedCallback(form),
            )
        }
        // A 24-hour picker seeded with the form's current hour and minute.
        form.onTimeClick = {
            TimePickerDialog(requireContext(), { _, hour, minute -> form.setTime(hour, minute) },
                form.getSelectedHour(), form.getSelectedMinute(), true).show()
        }
        form.onDateClick = { showDatePicker(form) }
        // The workspace row follows the desktop switch.
        form.onComputerSwitchChanged = { enabled -> form.setWorkspaceVisible(enabled) }
        form.onCreateClick = { submit(form) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        createView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests still pending when the fragment itself is destroyed.
        scheduleRequest.cancelPending()
    }

    /** 返回键关闭表单；返回 true 表示已处理。 */
    fun onBackPressedHandled(): Boolean {
        // Always returns true after asking the host to dismiss.
        close()
        return true
    }

    /**
     * Does nothing when the host activity does not implement ScheduleTaskCallback.
     */
    private fun close() {
        (activity as? ScheduleTaskCallback)?.onDismiss()
    }

    private fun showDatePicker(form: ScheduleTaskCreateView) {
        // Index i stands for day i+1, so the selected days {1, 15} set checked[0] and checked[14];
        // the dialog toggles this same array, which the OK handler reads.
        val checked = BooleanArray(31) { (it + 1) in form.getSelectedDates() }
        AlertDialog.Builder(requireContext())
            .setMultiChoiceItems(Array(31) { "${it + 1}日" }, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("确定") { _, _ ->
                val dates = (1..31).filter { checked[it - 1] }
                // 至少保留一天，未选时不改动。
                if (dates.isNotEmpty()) DatesSelectedCallback(form).invoke(dates)
            }
            .show()
    }

    private fun submit(form: ScheduleTaskCreateView) {
        // The snapshot and both conversions are taken synchronously, before any suspension, so
        // later edits to the form do not change this request.
        val snapshot = form.getFormSnapshot()
        val cronExpr = CronConverter.toCronExpression(snapshot)
        val runStartTimeMs = CronConverter.nextFixedIntervalRun(snapshot)
        val task = editingTask
        // The form shows its submitting state until the finally block resets it, on every outcome.
        form.setCreating(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                if (task == null) {
                    scheduleRequest.createJob(
                        ScheduleRequest.CreateInput(
                            name = snapshot.name,
                            cronExpr = cronExpr,
                            message = snapshot.instruction,
                            createdVia = mode.ifEmpty { "manual" },
                            runStartTimeMs = runStartTimeMs,
                        )
                    )
                } else {
                    // Fields that the form does not edit are carried over from the original task,
                    // and a blank schedulerMode or taskType is sent as "cloud" or "unknown".
                    scheduleRequest.updateJob(
                        ScheduleRequest.UpdateInput(
                            id = task.jobId,
                            name = snapshot.name,
                            cronExpr = cronExpr,
                            message = snapshot.instruction,
                            workdir = task.workdir,
                            workspaceId = task.workspaceId,
                            enabled = task.isEnabled,
                            schedulerMode = task.schedulerMode.ifEmpty { "cloud" },
                            bindDeviceId = task.bindDeviceId,
                            taskType = task.taskType.ifEmpty { "unknown" },
                            runStartTimeMs = runStartTimeMs,
                        )
                    )
                }
                ToastUtils.showToast(if (task == null) "创建成功" else "保存成功")
                close()
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled scope ends the coroutine instead of showing a
                // failure toast.
                throw e
            } catch (e: ScheduleRequest.CreateBusinessException) {
                // The server's business message is shown as is, or an empty toast if it has none.
                ToastUtils.showToast(e.message ?: "")
            } catch (e: Exception) {
                ToastUtils.showToast(if (task == null) "创建失败，请重试" else "保存失败，请重试")
            } finally {
                // Uses createView rather than form, since createView is null after onDestroyView.
                createView?.setCreating(false)
            }
        }
    }

    companion object {
        private const val ARG_TASK = "task"
        private const val ARG_MODE = "mode"

        /** 新建；createdVia 随请求上报（如 "manual"）。 */
        fun newInstance(createdVia: String) = ScheduleTaskCreateFragment().apply {
            // No task is stored, so editingTask is null and the fragment stays in create mode.
            arguments = Bundle().apply { putString(ARG_MODE, createdVia) }
        }

        /** 编辑已有任务；mode 标明从哪里进入编辑（列表 "manual" / 执行记录 "execution_record"）。 */
        fun newInstance(task: ScheduleTask, mode: String) = ScheduleTaskCreateFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_TASK, task)
                putString(ARG_MODE, mode)
            }
        }

        /**
         * 编辑时回填表单。表单表达不了的 cron（如每年一次）解析为 null，此时周期回落为每天、
         * 时间取 runStartTimeMs（没有则为下一个整点），保存时按表单所选周期重写。
         */
        internal fun formOf(task: ScheduleTask): ScheduleCreateForm {
            // Null when the cron cannot be expressed by the form.
            val parsed = CronConverter.parseCron(task.cronExpr)
            // A fixed-interval cron has no time of day, so that case and the unparsable case take
            // the time from runStartTimeMs; a Weekly 9:30 cron gives (9, 30) directly.
            val (hour, minute) = if (parsed != null && parsed.cycleType != ScheduleTaskCycleBottomSheet.CycleType.FixedInterval) {
                parsed.hour to parsed.minute
            } else {
                CronConverter.hourAndMinuteOf(task.runStartTimeMs)
            }
            // When parsing fails the interval defaults to 30 minutes, and an empty workspace text
            // becomes null.
            return ScheduleCreateForm(
                name = task.title,
                instruction = task.detail,
                cycleType = parsed?.cycleType ?: ScheduleTaskCycleBottomSheet.CycleType.Daily,
                hour = hour,
                minute = minute,
                weekdays = parsed?.weekdays.orEmpty(),
                dates = parsed?.dates.orEmpty(),
                intervalMinutes = parsed?.intervalMinutes ?: 30,
                computerEnabled = task.isDesktopExecutionEnabled,
                workspaceName = task.workspaceText.takeIf { it.isNotEmpty() },
            )
        }
    }
}
