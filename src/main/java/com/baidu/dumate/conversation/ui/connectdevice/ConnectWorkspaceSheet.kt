/*
 * Shows the workspaces of one desktop device in a fixed-height bottom sheet and reports the user's
 * pick through a callback. The device id travels in the fragment arguments set by newInstance and
 * is read back on each access. After the view is created, the workspace list is fetched from
 * WwsBusinessClient in the lifecycle scope. A successful, failed or skipped fetch always ends in
 * submitWorkspaces, which fills the adapter and swaps the loading view for the list. Picks,
 * including the default entry, go to workspaceSelectedListener with the sheet's device id filled
 * in when missing.
 */
package com.baidu.dumate.conversation.ui.connectdevice

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.ubc.DumateUbcManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

class ConnectWorkspaceSheet : BottomSheetDialogFragment() {

    data class Workspace(
        val name: String,
        val path: String? = null,
        val deviceId: String? = null
    )

    /**
     * Read from arguments on every access, so it is null when the sheet was not built through
     * newInstance.
     */
    private val deviceId: String?
        get() = arguments?.getString(ARGS_DEVICE_ID)

    private lateinit var adapter: ConnectWorkspaceAdapter
    private lateinit var loadingView: View
    private lateinit var recyclerView: RecyclerView
    /**
     * Row taps only invoke this; neither click handler dismisses the sheet.
     */
    var workspaceSelectedListener: ((Workspace) -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    private var pendingWorkspaces: List<Workspace>? = null

    fun setOnCloseListener(listener: (() -> Unit)?) {
        closeListener = listener
    }

    override fun getTheme() = R.style.BottomSheetDialogTheme_NoAnimation

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.window?.navigationBarColor =
            requireContext().getColor(R.color.connect_selection_background)
        // Expansion is deferred until the dialog shows, when the bottom-sheet container can be
        // looked up.
        dialog.setOnShowListener { expandBottomSheet(dialog) }
        return dialog
    }

    // Fixed 454dp sheet height, shown fully expanded and not draggable.
    private fun expandBottomSheet(dialog: BottomSheetDialog) {
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.apply {
            // Converts 454dp to pixels, e.g. 1362px at density 3.0; despite the name it is the
            // sheet height, not the screen's.
            val screenHeight = (454 * this@ConnectWorkspaceSheet.resources.displayMetrics.density).toInt()
            layoutParams.height = screenHeight
            BottomSheetBehavior.from(this).apply {
                // Peek height equal to the full height plus skipCollapsed leaves no collapsed
                // resting state.
                peekHeight = screenHeight
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                isDraggable = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_connect_workspace, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        DumateUbcManager.reportWorkAreaPopupShow()
        bindHeader(view)
        setupAdapter()
        bindViews(view)
        val preloaded = pendingWorkspaces
        if (preloaded != null) {
            submitWorkspaces(preloaded)
        } else {
            loadWorkspaces()
        }
    }

    private fun bindHeader(
        view: View
    ) {
        view.findViewById<TextView>(R.id.tvTitle).text = "选择工作区"
        view.findViewById<View>(R.id.ivBack).apply {
            isVisible = true
            // Back only dismisses; unlike close it does not notify closeListener.
            setOnClickListener { dismiss() }
        }
        view.findViewById<View>(R.id.ivClose).apply {
            isVisible = true
            setOnClickListener {
                closeListener?.invoke()
                dismiss()
            }
        }
    }

    private fun setupAdapter() {
        adapter = ConnectWorkspaceAdapter().apply {
            setOnDefaultClick {
                // The default entry has no path, only this sheet's device id.
                workspaceSelectedListener?.invoke(Workspace("默认工作区", deviceId = deviceId))
            }
            setOnWorkspaceClick { workspace ->
                workspaceSelectedListener?.invoke(
                    workspace.copy(deviceId = workspace.deviceId ?: deviceId)
                )
            }
        }
    }

    private fun bindViews(
        view: View
    ) {
        loadingView = view.findViewById(R.id.loadingView)
        recyclerView = view.findViewById(R.id.rvWorkspaceList)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The decoration reads spacing from the adapter, so setupAdapter must run before
        // bindViews.
        recyclerView.addItemDecoration(SpacingDecoration(adapter))
        recyclerView.adapter = adapter
    }

    private fun loadWorkspaces() {
        val id = deviceId
        // With no usable id no request is made and the list is shown empty.
        if (id.isNullOrEmpty()) {
            submitWorkspaces(emptyList())
            return
        }
        lifecycleScope.launch {
            try {
                val resp = WwsBusinessClient.getWorkspaces(id)
                val workspaces = resp.map { r ->
                    Workspace(r.directory.substringAfterLast('/'), r.directory, id)
                }
                submitWorkspaces(workspaces)
            } catch (e: Exception) {
                AppLogger.info("ConnectWorkspaceSheet", "loadWorkspaces failed: ${e.message}")
                submitWorkspaces(emptyList())
            }
        }
    }

    private fun submitWorkspaces(workspaces: List<Workspace>) {
        adapter.setWorkspaces(workspaces)
        showRecyclerView()
    }

    private fun showRecyclerView() {
        loadingView.isVisible = false
        recyclerView.isVisible = true
    }

    class SpacingDecoration(private val adapter: ConnectWorkspaceAdapter) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // The first row and views with no adapter position get no top gap.
            if (position <= 0 || position == RecyclerView.NO_POSITION) {
                outRect.top = 0
                return
            }
            val spacingDp = adapter.getItemSpacing(position)
            // Adapter spacing is in dp, e.g. 12dp at density 2.5 gives a 30px top offset.
            outRect.top = (spacingDp * view.resources.displayMetrics.density).toInt()
        }
    }

    companion object {
        private const val ARGS_DEVICE_ID = "device_id"
        private const val ARGS_DEVICE_NAME = "device_name"

        /**
         * Stores the device id and name as arguments so they survive fragment recreation.
         */
        fun newInstance(device: DesktopDeviceListBean.Device): ConnectWorkspaceSheet {
            return ConnectWorkspaceSheet().apply {
                arguments = Bundle().apply {
                    putString(ARGS_DEVICE_ID, device.deviceId)
                    putString(ARGS_DEVICE_NAME, device.deviceName)
                }
            }
        }
    }

}
