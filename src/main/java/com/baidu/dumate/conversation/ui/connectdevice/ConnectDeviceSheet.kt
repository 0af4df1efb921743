/*
 * Shows a fixed-height bottom sheet listing desktop devices and routes the user's choice back to
 * the host through the public callback fields. The device list comes from the preset `devices`
 * field if it was set before the view was created; otherwise it is fetched with
 * `DesktopDeviceFetcher`. Either way it passes through `showDevices`, which filters it to desktop
 * devices and swaps the loading view for the list. Tapping an online device opens
 * `ConnectWorkspaceSheet`, and tapping an offline one opens `ConnectOfflineSheet`. While the sheet
 * is started, EventBus messages update each row's online state in place.
 */
package com.baidu.dumate.conversation.ui.connectdevice

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.message.EventMessage
import com.baidu.dumate.R
import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.conversation.data.remote.WwsClient
import com.baidu.dumate.request.DesktopDeviceFetcher
import com.baidu.dumate.util.VibrationHelper
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.UbcLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectDeviceSheet : BottomSheetDialogFragment() {

    /**
     * Created with the fragment rather than the view, so rows set through `updateDevices` or
     * EventBus messages persist in this adapter instance.
     */
    private val adapter = ConnectDeviceAdapter()
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: View

    /**
     * These callbacks are plain fields, not fragment arguments, so a sheet recreated by the system
     * starts with all of them null.
     */
    var onCancel: (() -> Unit)? = null
    var onAddDevice: (() -> Unit)? = null
    var onDeviceSelected: ((DesktopDeviceListBean.Device) -> Unit)? = null
    var onWorkspaceSelected: ((DesktopDeviceListBean.Device, ConnectWorkspaceSheet.Workspace) -> Unit)? = null
    /**
     * When set before `onViewCreated`, this list is rendered directly and no network fetch
     * happens.
     */
    var devices: List<DesktopDeviceListBean.Device>? = null

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // 导航栏颜色与弹窗背景一致
        dialog.window?.navigationBarColor =
            requireContext().getColor(R.color.connect_selection_background)
        // Sizing is done in the show listener because the `design_bottom_sheet` container only
        // exists once the dialog is shown.
        dialog.setOnShowListener {
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
                // 固定弹窗高度为 454dp，直接展开且禁止拖动
                val peekHeight = (454 * resources.displayMetrics.density).toInt()
                sheet.layoutParams.height = peekHeight
                BottomSheetBehavior.from(sheet).apply {
                    this.peekHeight = peekHeight
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    isDraggable = false
                }
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_connect_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.ivClose).apply {
            visibility = View.VISIBLE
            setOnClickListener { dismiss() }
        }

        view.findViewById<View>(R.id.btnAddDevice).setOnClickListener {
            VibrationHelper.vibrateOneShot(it.context)
            UbcLogger.reportLinkRemoteControlButton("link_success", "search_device")
            onAddDevice?.invoke()
        }

        loadingView = view.findViewById(R.id.loadingView)
        recyclerView = view.findViewById(R.id.rvDeviceList)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter.setOnDeviceClickListener { device ->
            if (device.isOnline) {
                openWorkspaceSheet(device)
            } else {
                UbcLogger.reportLinkRemoteControlPopup("offline")
                com.baidu.dumate.conversation.ui.connectdevice.ConnectOfflineSheet.newInstance(
                    device.deviceName,
                    device.deviceId, showBack = true, showClose = true, inPlace = true
                ).apply {
                    // Confirming in the offline sheet also closes this device sheet.
                    onConfirmCallback = { this@ConnectDeviceSheet.dismiss() }
                    show(this@ConnectDeviceSheet.parentFragmentManager, "ConnectOfflineSheet")
                }
            }
        }
        // The cloud row cancels the connection: it calls `onCancel` and closes the sheet without
        // picking any device.
        adapter.setOnCloudClickListener {
            ToastUtils.show("已取消连接电脑")
            onCancel?.invoke()
            dismiss()
        }
        recyclerView.adapter = adapter

        // A preset list takes priority; `fetchDevices` runs only when `devices` is null.
        devices?.let { showDevices(it) } ?: fetchDevices()
    }

    /**
     * The coroutine runs in `lifecycleScope`, so it is cancelled if the fragment is destroyed. On
     * failure the list is still revealed with whatever rows the adapter already holds.
     */
    private fun fetchDevices() {
        lifecycleScope.launch {
            try {
                val deviceList = DesktopDeviceFetcher().fetchDevices()
                showDevices(deviceList)
            } catch (e: Exception) {
                AppLogger.log("ConnectDeviceSheet", "loadDevices failed: ${e.message}")
                showList()
            }
        }
    }

    /**
     * The workspace sheet is shown on the parent fragment manager, so it sits beside this sheet. A
     * selection dismisses both sheets before `onWorkspaceSelected` is invoked.
     */
    private fun openWorkspaceSheet(device: DesktopDeviceListBean.Device) {
        val workspaceSheet = com.baidu.dumate.conversation.ui.connectdevice.ConnectWorkspaceSheet.newInstance(device)
        workspaceSheet.workspaceSelectedListener = { workspace ->
            workspaceSheet.dismiss()
            dismiss()
            ToastUtils.show("已连接电脑")
            onWorkspaceSelected?.invoke(device, workspace)
        }
        workspaceSheet.setOnCloseListener {
            dismiss()
        }
        workspaceSheet.show(parentFragmentManager, "ConnectWorkspaceSheet")
    }

    /**
     * This may be called before the view exists. The list is always stored, but it is rendered
     * only when a view is present and `recyclerView` has been assigned; otherwise `onViewCreated`
     * renders it later.
     */
    fun updateDevices(devices: List<DesktopDeviceListBean.Device>) {
        this.devices = devices
        view?.let {
            if (::recyclerView.isInitialized) {
                showDevices(devices)
            }
        }
    }

    /**
     * Only desktop devices reach the adapter; for example, an input of three devices where one
     * fails `isDesktop()` yields two rows.
     */
    private fun showDevices(devices: List<DesktopDeviceListBean.Device>) {
        val desktopOnly = devices.filter { it.isDesktop() }
        adapter.setDevices(desktopOnly)
        showList()
    }

    private fun showList() {
        loadingView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * The `isRegistered` check avoids registering twice, which EventBus rejects with an exception.
     * Pairing registration with `onStop` limits event delivery to the started state.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }

    /**
     * Events are delivered on the main thread, so the adapter can be changed directly. Code 1197
     * marks a device online and code 1198 marks it offline; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.code) {
            1197 -> {
                handleDeviceEvent(event.payload, true)
            }
            1198 -> {
                handleDeviceEvent(event.payload, false)
            }
        }
    }

    /**
     * A temporary `Device` is built only to reuse the `isDesktop()` check. A payload that is not a
     * `WssDeviceEvent`, or a non-desktop device, leaves the list unchanged.
     */
    private fun handleDeviceEvent(payload: Any?, isOnline: Boolean) {
        val evt = payload as? WwsClient.WssDeviceEvent ?: return
        val device = DesktopDeviceListBean.Device(evt.deviceId, evt.deviceName)
        if (!device.isDesktop()) return
        adapter.updateDevice(evt.deviceId, isOnline, evt.deviceName)
    }

    companion object {
        fun newInstance(): ConnectDeviceSheet {
            return ConnectDeviceSheet()
        }
    }
}
