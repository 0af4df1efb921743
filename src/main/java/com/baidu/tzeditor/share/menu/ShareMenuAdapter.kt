/*
 * Fills a RecyclerView list of share menu rows, each showing an icon and a title. Both come from
 * one Range item: start is the drawable resource id and end is the string resource id. Both items
 * and context must be assigned before the adapter is attached, since they are lateinit.
 */
package com.baidu.tzeditor.share.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import app.range.Range

class ShareMenuAdapter : RecyclerView.Adapter<ShareMenuAdapter.ViewHolder>() {

    lateinit var items: ArrayList<Range>
    lateinit var context: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(androidx.media.R.id.icon)
        val title: TextView = itemView.findViewById(androidx.media.R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_share_menu, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val range = items[position]
        // Range.start is passed as a drawable resource id and Range.end as a string resource id,
        // so both must hold valid resource ids.
        holder.icon.setImageResource(range.start)
        holder.title.setText(range.end)

        holder.itemView.setOnClickListener { }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
