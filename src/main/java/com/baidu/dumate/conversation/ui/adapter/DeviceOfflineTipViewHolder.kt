/*
 * Shows which device is offline and makes the whole row clickable to try again. With a null
 * callback the row stays clickable but does nothing.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import app.chat.render.AssistantBlock

class DeviceOfflineTipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.tvOfflineTitle)

    fun bindOfflineTip(
        item: AssistantBlock.DeviceOfflineTip,
        onTryAgainClick: (() -> Unit)?,
    ) {
        titleView.text = "${item.deviceName} 已离线"
        itemView.setOnClickListener { onTryAgainClick?.invoke() }
    }
}
