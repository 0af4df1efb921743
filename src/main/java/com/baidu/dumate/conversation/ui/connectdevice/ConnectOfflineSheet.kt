/*
 * Shows a fully expanded bottom sheet that cannot be dragged, telling the user that a named device
 * is offline. All settings come from arguments built by newInstance: device name and id, whether
 * the back and close buttons appear, and whether the no-animation theme is used. Between onStart
 * and onStop it subscribes to the EventBus and closes itself when an online event arrives for the
 * same device id. Close runs onConfirmCallback before dismissing; back only dismisses.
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
import com.baidu.dumate.R
import com.baidu.dumate.conversation.data.remote.WwsClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.message.EventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设备离线提示底部浮层，显示「{deviceName} 已离线」。
 *
 * 对应设备重新上线时自动关闭；in_place 为 true 时使用 NoAnimation theme，
 * 否则沿用默认 BottomSheetDialogTheme。
 */
class ConnectOfflineSheet : BottomSheetDialogFragment() {

    /**
     * Invoked only from the close button, before dismiss. It is not stored in the arguments, so a
     * recreated sheet has none unless it is set again.
     */
    var onConfirmCallback: (() -> Unit)? = null

    /**
     * An absent or false in_place argument picks the animated default theme.
     */
    override fun getTheme() = if (arguments?.getBoolean(ARG_IN_PLACE, false) == true)
        R.style.BottomSheetDialogTheme_NoAnimation
    else
        R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Expands and locks the sheet every time the dialog is shown.
        dialog.setOnShowListener { expandSheet(dialog, it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_connect_offline, container, false)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        // Only messages with the online code and a WssDeviceEvent payload are considered.
        if (message.code != CODE_DEVICE_ONLINE) return
        val event = message.payload as? WwsClient.WssDeviceEvent ?: return
        val targetDeviceId = arguments?.getString(ARG_DEVICE_ID).orEmpty()
        // An empty stored id never matches, so a sheet built without deviceId stays open until the
        // user closes it. For example, with stored id "A", an event for "A" dismisses the sheet
        // and an event for "B" is ignored.
        if (targetDeviceId.isNotEmpty() && targetDeviceId == event.deviceId) {
            // Tolerates state loss because the event may arrive after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        // Unregisters before super.onStop so no online event reaches a stopped sheet.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceName = arguments?.getString(ARG_DEVICE_NAME).orEmpty()
        val showBack = arguments?.getBoolean(ARG_SHOW_BACK, false) == true
        val showClose = arguments?.getBoolean(ARG_SHOW_CLOSE, false) == true
        // A missing name leaves only the " 已离线" suffix.
        view.findViewById<TextView>(R.id.tvDeviceOffline).text = "$deviceName 已离线"

        // 返回 / 关闭按钮是否显示由调用方通过参数决定。
        val ivBack = view.findViewById<View>(R.id.ivBack)
        val ivClose = view.findViewById<View>(R.id.ivClose)
        if (showBack) {
            ivBack.isVisible = true
            ivBack.setOnClickListener { onBackClicked(it) }
        }

        // Unlike back, close notifies onConfirmCallback before closing.
        if (showClose) {
            ivClose.isVisible = true
            ivClose.setOnClickListener { onConfirmClicked(it) }
        }
    }

    private fun onBackClicked(view: View) = dismiss()

    private fun onConfirmClicked(view: View) {
        onConfirmCallback?.invoke()
        dismiss()
    }

    companion object {
        private const val CODE_DEVICE_ONLINE = 1197

        private const val ARG_DEVICE_NAME = "device_name"

        private const val ARG_DEVICE_ID = "device_id"

        private const val ARG_SHOW_BACK = "show_back"

        private const val ARG_SHOW_CLOSE = "show_close"

        private const val ARG_IN_PLACE = "in_place"

        /**
         * deviceId defaults to empty, which turns off automatic closing when the device comes back
         * online.
         */
        fun newInstance(
            deviceName: String,
            deviceId: String = "",
            showBack: Boolean = false,
            showClose: Boolean = false,
            inPlace: Boolean = false,
        ): ConnectOfflineSheet {
            return ConnectOfflineSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_DEVICE_NAME, deviceName)
                    putString(ARG_DEVICE_ID, deviceId)
                    putBoolean(ARG_SHOW_BACK, showBack)
                    putBoolean(ARG_SHOW_CLOSE, showClose)
                    putBoolean(ARG_IN_PLACE, inPlace)
                }
            }
        }

        /**
         * If the sheet container is not found, nothing changes. Otherwise it is forced to
         * STATE_EXPANDED with dragging turned off.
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
