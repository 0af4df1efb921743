/*
 * Keeps an open popup menu's rename and delete items in step with one device's connection state,
 * as reported through WwsClient listener callbacks. Connect and disconnect events for the matching
 * device id, and onClosed2 for any close, post a refresh onto the drawer view's queue. The refresh
 * hides both items when disconnected and, when connected, shows each only if it is allowed. It
 * reports newly shown items through onAction, then re-measures the content at the fixed width and
 * resizes the popup. The items' own visibility is the only record of the last applied state.
 */
package com.baidu.dumate.chat.view

import android.view.View
import android.widget.PopupWindow
import com.baidu.dumate.conversation.data.remote.WwsClient
import com.baidu.dumate.project.SessionTaskAction

/**
 * Holds everything refreshPopupLayout needs so each event can replay it; width is used both to
 * measure the content and to size the popup.
 */
internal class DrawerDeviceListener(
    private val deviceId: String,
    private val drawerView: DuMateHistoryDrawerView,
    private val popup: PopupWindow,
    private val renameItem: View,
    private val deleteItem: View,
    private val renameAllowed: Boolean,
    private val deleteAllowed: Boolean,
    private val onAction: ((SessionTaskAction) -> Unit)?,
    private val contentView: View,
    private val width: Int
) : WwsClient.Listener {

    override fun onDeviceConnected(event: WwsClient.WssDeviceEvent) {
        if (event.deviceId == deviceId) postLayoutUpdate(true)
    }

    override fun onDeviceDisconnected(event: WwsClient.WssDeviceEvent) {
        if (event.deviceId == deviceId) postLayoutUpdate(false)
    }

    /**
     * A closed connection is treated as a disconnect for this device, whatever the code or reason.
     */
    override fun onClosed2(code: Int, reason: String?) {
        postLayoutUpdate(false)
    }

    private fun postLayoutUpdate(connected: Boolean) {
        // Posting moves the view changes out of the callback and onto the drawer view's message
        // queue.
        drawerView.post {
            refreshPopupLayout(
                popup,
                connected,
                renameItem,
                deleteItem,
                renameAllowed,
                deleteAllowed,
                onAction,
                contentView,
                width
            )
        }
    }

    companion object {
        fun refreshPopupLayout(
            popup: PopupWindow,
            connected: Boolean,
            renameItem: View,
            deleteItem: View,
            renameAllowed: Boolean,
            deleteAllowed: Boolean,
            onAction: ((SessionTaskAction) -> Unit)?,
            contentView: View,
            width: Int
        ) {
            // A refresh that runs after the popup is dismissed does nothing.
            if (!popup.isShowing) return

            val expectedVisibility = if (connected) View.VISIBLE else View.GONE
            // The items' visibility is taken as the last applied state; if both already
            // match, nothing changes.
            if (renameItem.visibility == (if (renameAllowed) expectedVisibility else View.GONE) &&
                deleteItem.visibility == (if (deleteAllowed) expectedVisibility else View.GONE)
            ) return

            // Snapshot taken before the change so that only hidden-to-visible transitions fire
            // onAction: a reconnect that turns rename from GONE to VISIBLE fires RENAME once, and
            // a repeated connect returns early at the match check.
            val wasRenameVisible = renameItem.visibility == View.VISIBLE
            val wasDeleteVisible = deleteItem.visibility == View.VISIBLE

            // 按设备在线状态和可操作性重新决定菜单项是否显示；新显示的菜单项会通知回调。
            renameItem.visibility = if (connected && renameAllowed) View.VISIBLE else View.GONE
            deleteItem.visibility = if (connected && deleteAllowed) View.VISIBLE else View.GONE

            if (!wasRenameVisible && renameItem.visibility == View.VISIBLE) {
                onAction?.invoke(SessionTaskAction.RENAME)
            }
            if (!wasDeleteVisible && deleteItem.visibility == View.VISIBLE) {
                onAction?.invoke(SessionTaskAction.DELETE)
            }

            // Exact width with unspecified height lets the content report its natural height with
            // the items now shown or gone.
            contentView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val newHeight = contentView.measuredHeight
            // Without this the popup keeps its earlier height.
            popup.update(width, newHeight)
        }
    }
}
