/*
 * Shows a fully expanded bottom sheet that cannot be dragged, offering a tap-to-copy domain and an
 * optional banner line fed by a flow. If a devices callback is set, then between onStart and
 * onStop the sheet listens to two sources: device-online messages on the EventBus and device lists
 * from WwsManager. Both sources go through notifyDevices into deliverDevices, which holds the
 * one-shot delivered flag. The first desktop device seen from either source closes the sheet and
 * is handed to the callback exactly once.
 */
package com.baidu.dumate.conversation.ui.connectdevice

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.conversation.data.remote.WwsClient
import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.request.DesktopDeviceFetcher
import com.baidu.dumate.request.TaglineRepository
import com.baidu.dumate.util.ClipboardHelper
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.baidu.ubc.UbcLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import app.message.EventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 「进入桌面版」引导底部浮层。
 *
 * 展示复制域名入口与运营动态文案行；打开后固定为 STATE_EXPANDED 且不可拖动。
 *
 * 设置了 {@link #devicesCallback} 时，监听设备上线事件与设备列表：首次收到桌面端设备即
 * dismiss 本浮层，并把设备列表投递给 callback。
 */
class ConnectGuideSheet : BottomSheetDialogFragment() {

    /**
     * 桌面端设备列表投递回调；为空时不监听设备。
     */
    var devicesCallback: ((List<DesktopDeviceListBean.Device>) -> Unit)? = null

    /**
     * Set when the first desktop list is handed to the callback and never reset, so this instance
     * drops any later online events or lists.
     */
    private var delivered = false

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Runs expandSheet every time the dialog is shown, so the sheet always opens expanded and
        // locked.
        dialog.setOnShowListener { expandSheet(dialog, it) }
        return dialog
    }

    /**
     * Each raw entry is converted with DesktopDeviceFetcher.toDevice and kept only if isDesktop()
     * is true. A list with no desktop device is ignored, so it cannot close the sheet.
     */
    internal inner class DeviceListener : WwsClient.Listener {
        override fun onDeviceList(devices: List<WwsClient.WssDevice>) {
            val list = devices.map { DesktopDeviceFetcher.toDevice(it) }
                .filter { it.isDesktop() }
            if (list.isEmpty()) return
            // Queues delivery on the view's UI thread; if the view is already gone, the list is
            // silently dropped.
            view?.post { notifyDevices(list) }
        }
    }

    /**
     * One instance, so onStart adds and onStop removes the very same listener object.
     */
    private val wwsListener: WwsClient.Listener = DeviceListener()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_connect_guide, container, false)

    /**
     * EventBus delivers on the main thread, and only while registered. Messages with another code,
     * or whose payload is not a WssDeviceEvent, are ignored. The event becomes a Device holding
     * only id and name, which must pass isDesktop() before it is delivered as a one-element list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        if (message.code != CODE_DEVICE_ONLINE) return
        val event = message.payload as? WwsClient.WssDeviceEvent ?: return
        val device = DesktopDeviceListBean.Device(
            deviceID = event.deviceId,
            deviceName = event.deviceName,
        )
        if (!device.isDesktop()) return
        notifyDevices(listOf(device))
    }

    override fun onStart() {
        super.onStart()
        // Without a callback there is nothing to deliver, so neither the bus nor the client
        // listener is registered.
        if (devicesCallback == null) return
        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        WwsManager.addListener(wwsListener)
    }

    override fun onStop() {
        // Removal happens before super.onStop so no device data arrives after the sheet stops. The
        // isRegistered check also covers the case where onStart skipped registration.
        WwsManager.removeListener(wwsListener)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments count as false. Close is always shown, back only when the flag is set,
        // and both simply dismiss.
        val showBackAndClose = arguments?.getBoolean(ARG_SHOW_BACK, false) == true
        val ivBack = view.findViewById<View>(R.id.ivBack)
        val ivClose = view.findViewById<View>(R.id.ivClose)
        ivClose.isVisible = true
        ivClose.setOnClickListener { dismiss() }
        if (showBackAndClose) {
            ivBack.isVisible = true
            ivBack.setOnClickListener { dismiss() }
        }
        // Tapping the text area or the icon copies the same text.
        view.findViewById<View>(R.id.llCopyArea).setOnClickListener { copyDomain() }
        view.findViewById<View>(R.id.ivCopy).setOnClickListener { copyDomain() }
        bindActivityBanner(view)
    }

    /** 底部活动文案：来自 {@link TaglineRepository}，collect 在本浮层的 lifecycleScope 中驻留至销毁。 */
    private fun bindActivityBanner(view: View) {
        val activityArea = view.findViewById<ExposureLinearLayout>(R.id.llActivityArea)
        val activityBanner = view.findViewById<TextView>(R.id.tvActivityBanner)
        // Logs an exposure event each time the area reports that it became exposed.
        activityArea.onExposureStateChangeListener = { isExposed ->
            if (isExposed) UbcLogger.reportWiseLeadPcLimitPopup()
        }
        lifecycleScope.launch {
            TaglineRepository.taglineFlow().collect {
                // Values that arrive once the fragment is no longer added are skipped. Null or
                // empty text hides the whole area; any other text fills the banner and shows the
                // area.
                if (!isAdded) return@collect
                if (!it.isNullOrEmpty()) {
                    activityBanner.text = it
                    activityArea.isVisible = true
                } else {
                    activityArea.isVisible = false
                }
            }
        }
    }

    /**
     * Shared entry point for both the bus handler and the posted client list.
     */
    private fun notifyDevices(devices: List<DesktopDeviceListBean.Device>) {
        deliverDevices(devices)
    }

    /**
     * 一次性投递桌面端设备列表 —— 仅投递首次命中；
     * 投递前先 dismiss 自身。
     */
    private fun deliverDevices(devices: List<DesktopDeviceListBean.Device>) {
        // With no callback this returns early and the delivered flag stays unset.
        val callback = devicesCallback ?: return
        if (delivered) return
        delivered = true
        // Unlike dismiss(), dismissAllowingStateLoss does not throw if the host has already saved
        // its state. The sheet closes before the callback runs.
        dismissAllowingStateLoss()
        callback.invoke(devices)
    }

    private fun copyDomain() {
        // Copies a fixed text under the clip label "domain" and confirms with a toast.
        ClipboardHelper.copyText(requireContext(), "domain", "desktop.example")
        ToastUtils.showText("已复制")
    }

    companion object {
        private const val CODE_DEVICE_ONLINE = 1197

        private const val ARG_SHOW_BACK = "show_back"

        /**
         * The back flag goes into the arguments so it survives recreation. devicesCallback is not
         * stored there, so a recreated sheet has no callback and listens to nothing until it is
         * set again.
         */
        fun newInstance(showBack: Boolean = false): ConnectGuideSheet {
            return ConnectGuideSheet().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SHOW_BACK, showBack)
                }
            }
        }

        /**
         * If the sheet container is not found in the dialog, nothing changes. Otherwise it is
         * forced to STATE_EXPANDED with dragging turned off.
         */
        private fun expandSheet(dialog: BottomSheetDialog, dialogInterface: DialogInterface) {
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.let { sheetView ->
                BottomSheetBehavior.from(sheetView).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isDraggable = false
                }
            }
        }
    }
}
