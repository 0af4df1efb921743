/*
 * Shows one scheduled task and its execution records in a RecyclerView and sends edit, back and
 * successful delete to the host activity when it implements ScheduleTaskCallback. onViewCreated
 * reads the task from the arguments, wires the list and buttons, then calls loadFirstPage.
 * Scrolling asks the pager whether to preload and calls loadMore. The pager holds the loaded
 * records and the loadingMore flag that both load paths share. Requests run on the view lifecycle
 * scope, and scheduleRequest.cancelPending() is called in onDestroy.
 */
package com.baidu.dumate.module.schedule.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.SchedulerLogPager
import com.baidu.dumate.R
import com.baidu.dumate.module.schedule.ScheduleEditSource
import com.baidu.dumate.module.schedule.ScheduleTaskCallback
import com.baidu.dumate.module.schedule.adapter.ScheduleInfoContentAdapter
import com.baidu.dumate.module.schedule.model.ScheduleExecutionRecordUiModel
import com.baidu.dumate.module.schedule.model.ScheduleTask
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.module.schedule.view.ScheduleConfirmDialog
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 定时任务详情页：任务信息与执行记录（`/scheduler/job/history`，按页预加载），可编辑、删除。
 * 结果经宿主的 [ScheduleTaskCallback] 交回：返回 onCancel，删除成功 onDataChanged，编辑 onEditRequested。
 */
class ScheduleInfoFragment : Fragment() {

    private val scheduleRequest = ScheduleRequest()
    private val pager = SchedulerLogPager()
    /**
     * Nullable and cleared in onDestroyView, so the adapter?. calls in the load paths do nothing
     * once the view is gone.
     */
    private var adapter: ScheduleInfoContentAdapter? = null
    /**
     * Assigned in onViewCreated and replaced by reload. Reading it earlier throws.
     */
    private lateinit var task: ScheduleTask

    /**
     * Looked up from the activity on each access. A host that does not implement the interface
     * gets null, and the back, edit and delete results are then dropped.
     */
    private val callback: ScheduleTaskCallback?
        get() = activity as? ScheduleTaskCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_schedule_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! throws if the arguments lack the task. newInstance always puts it under ARG_TASK.
        task = BundleCompat.getParcelable(requireArguments(), ARG_TASK, ScheduleTask::class.java)!!
        val contentAdapter = ScheduleInfoContentAdapter { record -> onRecordClick(record) }
        adapter = contentAdapter
        val list = view.findViewById<RecyclerView>(R.id.rvScheduleInfo)
        val layoutManager = LinearLayoutManager(requireContext())
        list.layoutManager = layoutManager
        list.adapter = contentAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Position 0 is the header, so record index = adapter position - 1.
                if (pager.shouldPreload(layoutManager.findLastVisibleItemPosition() - 1)) loadMore()
            }
        })
        view.findViewById<View>(R.id.ivScheduleInfoBack).setOnClickListener { callback?.onCancel() }
        view.findViewById<View>(R.id.tvScheduleInfoEdit).setOnClickListener {
            callback?.onEditRequested(task, ScheduleEditSource.Info)
        }
        view.findViewById<View>(R.id.tvScheduleInfoDelete).setOnClickListener { confirmDelete() }
        contentAdapter.updateTask(task)
        loadFirstPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.releaseAnimators()
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        scheduleRequest.cancelPending()
    }

    /** 编辑保存后由宿主调用：重新拉取任务与第一页执行记录。 */
    fun reload() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The fetched job is combined with the current task's records.
                task = ScheduleTask.fromJob(scheduleRequest.getJob(task.jobId), task.records)
                adapter?.updateTask(task)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtils.showToast(getString(R.string.dumate_schedule_load_failed))
            }
        }
        // Starts right away, in parallel with the job fetch above, using the current task.jobId.
        // The two coroutines can finish in either order.
        loadFirstPage()
    }

    private fun loadFirstPage() {
        // Resets the pager and shows the loading state before requesting offset 0.
        pager.reset()
        adapter?.clearToLoading()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                pager.replaceWithPage(scheduleRequest.getJobHistory(task.jobId, pager.pageSize, 0))
                if (pager.items.isEmpty()) {
                    adapter?.clearToEmpty()
                } else {
                    // The same pager.hasMore() value is passed for both trailing flags.
                    adapter?.setLogs(pager.items.toList(), pager.hasMore(), pager.hasMore())
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation, for example when the view is destroyed, is not
                // caught below and shown as a load failure.
                throw e
            } catch (e: Exception) {
                adapter?.clearToEmpty()
                ToastUtils.showToast(getString(R.string.dumate_schedule_load_failed))
            }
        }
    }

    private fun loadMore() {
        pager.loadingMore = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The offset is pager.size. If pager.size is 20, the next request starts at offset
                // 20.
                val appended = pager.appendPage(scheduleRequest.getJobHistory(task.jobId, pager.pageSize, pager.size))
                adapter?.appendLogs(appended, pager.hasMore(), pager.hasMore())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure both flags are set to false, so the footer is hidden.
                adapter?.updateFlags(hasMore = false, showFooter = false)
            } finally {
                // Cleared in finally on success, failure or cancellation. Without this the flag
                // would stay set after a failed page.
                pager.loadingMore = false
            }
        }
    }

    /**
     * Records with no skippedToast do nothing when clicked.
     */
    private fun onRecordClick(record: ScheduleExecutionRecordUiModel) {
        // A skipped run has no conversation to open; its reason is shown instead.
        record.skippedToast?.let { ToastUtils.showToast(it) }
    }

    private fun confirmDelete() {
        ScheduleConfirmDialog(
            context = requireContext(),
            title = getString(R.string.dumate_schedule_task_delete_confirm_title),
            message = getString(R.string.dumate_schedule_task_delete_confirm_describe),
            onConfirm = { delete() }
        ).show()
    }

    private fun delete() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                scheduleRequest.deleteJob(task.jobId)
                ToastUtils.showToast(getString(R.string.dumate_schedule_task_delete_success))
                // The host is told only after the delete call returns without throwing. The
                // fragment does not close itself.
                callback?.onDataChanged()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtils.showToast(getString(R.string.dumate_schedule_task_delete_failed))
            }
        }
    }

    companion object {
        /**
         * The same key is written by newInstance and read in onViewCreated.
         */
        private const val ARG_TASK = "task"

        fun newInstance(task: ScheduleTask) = ScheduleInfoFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_TASK, task) }
        }
    }
}
