/*
 * Lists desktop devices in a RecyclerView and always adds one fixed cloud row after them.
 * setDevices replaces the whole list and redraws every row, while updateDevice patches a single
 * entry and refreshes only that row. Device rows come first, so a device's list index is also its
 * adapter position. getItemViewType returns 0 for device rows and 1 for the trailing cloud row.
 * Clicks go to the two optional callbacks set through the listener setters.
 */
package com.baidu.dumate.conversation.ui.connectdevice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.util.VibrationHelper

/**
 * 连接设备列表适配器
 */
class ConnectDeviceAdapter : RecyclerView.Adapter<ConnectDeviceAdapter.ViewHolder>() {

    companion object {}
    /**
     * The adapter holds its own copy of the devices, and positions 0 until devices.size index
     * straight into it.
     */
    private val devices = mutableListOf<DesktopDeviceListBean.Device>()
    private var onCloudClick: (() -> Unit)? = null
    private var onDeviceClick: ((DesktopDeviceListBean.Device) -> Unit)? = null

    /**
     * 视图持有者
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ivDeviceIcon)
        val name: TextView = itemView.findViewById(R.id.tvDeviceName)
        val status: TextView = itemView.findViewById(R.id.tvDeviceStatus)
        val arrow: ImageView = itemView.findViewById(R.id.ivArrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_connect_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cloud row is always last, so only it is last; with two devices, itemCount is 3 and
        // position 2 is last.
        val isLast = (position == itemCount - 1)

        // 背景：只有一项、首行、末行用对应的卡片底，其余行用白底
        holder.itemView.setBackgroundResource(
            when {
                // With no devices, the cloud row is the only item and gets the full card; with two
                // devices, the rows get the top card, white and the bottom card.
                itemCount == 1 -> R.drawable.bg_schedule_info_card
                position == 0 -> R.drawable.bg_schedule_info_card_top
                isLast -> R.drawable.bg_schedule_info_card_bottom
                else -> android.R.color.white
            }
        )

        // 分隔线：最后一行不画
        holder.itemView.foreground = if (isLast) {
            null
        } else {
            holder.itemView.context.getDrawable(R.drawable.fg_connect_cell_divider)
        }

        if (getItemViewType(position) == 0) {
            // 设备项
            val device = devices[position]
            holder.icon.setImageResource(
                if (device.isOnline) R.drawable.ic_device_online_24
                else R.drawable.ic_device_offline_24
            )
            holder.name.text = device.deviceName
            // Visibility is set on both branches because a holder can be reused between device and
            // cloud rows, and the cloud row hides the arrow.
            holder.status.visibility = View.VISIBLE
            holder.status.text = if (device.isOnline) "远程连接这台电脑" else "离线"
            holder.arrow.visibility = View.VISIBLE
            // The listener captures this device object, so after updateDevice the row is rebound
            // and picks up the new copy.
            holder.itemView.setOnClickListener { view ->
                VibrationHelper.vibrateOneShot(view.context)
                onDeviceClick?.invoke(device)
            }
        } else {
            // 云端固定项
            holder.icon.setImageResource(R.drawable.ic_device_cloud_24)
            holder.name.text = "云端（不连接电脑使用）"
            holder.status.visibility = View.VISIBLE
            holder.status.text = "电脑离线也能运行"
            holder.arrow.visibility = View.GONE
            holder.itemView.setOnClickListener {
                onCloudClick?.invoke()
            }
        }
    }

    /**
     * The extra one is the cloud row, so the count is never zero even when the list is empty.
     */
    override fun getItemCount(): Int = devices.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position < devices.size) 0 else 1
    }

    fun setDevices(list: List<DesktopDeviceListBean.Device>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnDeviceClickListener(listener: ((DesktopDeviceListBean.Device) -> Unit)?) {
        onDeviceClick = listener
    }

    fun setOnCloudClickListener(listener: (() -> Unit)?) {
        onCloudClick = listener
    }

    /**
     * 更新指定设备的在线状态和名称（名称为空时保留原名称）
     */
    fun updateDevice(deviceId: String, online: Boolean, deviceName: String) {
        // Only the first entry with a matching id is changed, and an unknown id leaves everything
        // untouched.
        val index = devices.indexOfFirst { it.deviceId == deviceId }
        if (index < 0) return
        val device = devices[index]
        devices[index] = device.copy(
            online = online,
            deviceName = deviceName.ifEmpty { device.deviceName },
        )
        // The index is the adapter position because device rows come before the cloud row.
        notifyItemChanged(index)
    }
}
