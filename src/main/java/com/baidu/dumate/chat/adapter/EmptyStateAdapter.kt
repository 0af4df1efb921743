/*
 * Supplies a drawer placeholder list of zero or one row, controlled by the hasContent flag.
 * setHasContent changes the flag and reports a matching insert or removal at position 0, so
 * getItemCount stays in step with what RecyclerView has been told.
 */
package com.baidu.dumate.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R

/**
 * 侧边栏空状态占位项
 */
class EmptyStateAdapter : RecyclerView.Adapter<EmptyStateAdapter.VH>() {

    /**
     * The placeholder row exists only while this is true.
     */
    private var hasContent: Boolean = false

    override fun getItemCount(): Int = if (hasContent) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_drawer_empty, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // 无需绑定数据
    }

    fun setHasContent(value: Boolean) {
        // A repeated value returns early, which keeps an extra insert or remove notice from
        // getting out of step with the real count.
        if (hasContent == value) return
        hasContent = value
        if (value) {
            // The count has just gone from 0 to 1, so the new row is at position 0.
            notifyItemInserted(0)
        } else {
            notifyItemRemoved(0)
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view)
}
