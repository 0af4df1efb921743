/*
 * Turns a list of workspaces into flat rows and shows them in a RecyclerView: a fixed default row
 * first, then either an empty hint or a label followed by one row per workspace. setWorkspaces
 * rebuilds the whole items list and redraws it, and getItemViewType, onCreateViewHolder,
 * onBindViewHolder and getItemSpacing all read that same list by position. Row taps vibrate and
 * then call whichever callback is set when the tap happens. Callbacks may therefore be set before
 * or after the data.
 */
package com.baidu.dumate.conversation.ui.connectdevice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.util.VibrationHelper

/**
 * 工作空间列表Adapter
 */
class ConnectWorkspaceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sealed, so every when over items must cover all four kinds and has no else branch.
     */
    sealed class ListItem {
        object DefaultItem : ListItem()
        data class Label(val text: String) : ListItem()
        data class Workspace(val data: ConnectWorkspaceSheet.Workspace) : ListItem()
        object EmptyItem : ListItem()
    }

    private var onDefaultClick: (() -> Unit)? = null
    private var onWorkspaceClick: ((ConnectWorkspaceSheet.Workspace) -> Unit)? = null

    fun setOnDefaultClick(callback: (() -> Unit)?) {
        this.onDefaultClick = callback
    }

    fun setOnWorkspaceClick(callback: ((ConnectWorkspaceSheet.Workspace) -> Unit)?) {
        this.onWorkspaceClick = callback
    }

    private val items = mutableListOf<ListItem>()

    /**
     * Example: for two workspaces the rows are [DefaultItem, Label, Workspace, Workspace]. For an
     * empty list they are [DefaultItem, EmptyItem]. DefaultItem is always at position 0.
     */
    fun setWorkspaces(workspaces: List<ConnectWorkspaceSheet.Workspace>) {
        items.clear()
        items.add(ListItem.DefaultItem)
        if (workspaces.isEmpty()) {
            items.add(ListItem.EmptyItem)
        } else {
            items.add(ListItem.Label("最近使用"))
            workspaces.forEach { workspace ->
                items.add(ListItem.Workspace(workspace))
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * These numbers are what onCreateViewHolder and getItemSpacing match on, so all three places
     * must change together.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ListItem.DefaultItem -> 0
        is ListItem.Workspace -> 3
        is ListItem.Label -> 2
        is ListItem.EmptyItem -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // The default row and workspace rows inflate the same layout, so both holders find the
            // same view ids.
            0 -> DefaultViewHolder(inflater.inflate(R.layout.item_connect_workspace, parent, false))
            2 -> LabelViewHolder(inflater.inflate(R.layout.item_connect_workspace_label, parent, false))
            1 -> HintViewHolder(inflater.inflate(R.layout.item_connect_workspace_hint, parent, false))
            else -> WorkspaceViewHolder(inflater.inflate(R.layout.item_connect_workspace, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ListItem.DefaultItem -> {
                val h = holder as DefaultViewHolder
                h.workspaceName.text = "默认工作区"
                // The path is hidden on the default row because it has none.
                h.workspacePath.visibility = View.GONE
                h.itemView.setOnClickListener { v ->
                    VibrationHelper.vibrateOneShot(v.context)
                    onDefaultClick?.invoke()
                }
            }
            is ListItem.Label -> {
                (holder as LabelViewHolder).labelView.text = item.text
            }
            is ListItem.Workspace -> {
                val h = holder as WorkspaceViewHolder
                // Neighbours decide how this row looks inside its group of workspaces. Both checks
                // stay inside the list bounds.
                val prevIsWorkspace = position > 0 && items[position - 1] is ListItem.Workspace
                val nextIsWorkspace = position < items.lastIndex && items[position + 1] is ListItem.Workspace
                // Example: with workspaces at positions 2, 3 and 4, position 2 follows the Label
                // and gets the top shape. Position 3 gets plain white and position 4 gets the
                // bottom shape. A lone workspace gets the fully rounded card.
                val bgRes = when {
                    !prevIsWorkspace && !nextIsWorkspace -> R.drawable.bg_schedule_info_card
                    !prevIsWorkspace -> R.drawable.bg_schedule_info_card_top
                    !nextIsWorkspace -> R.drawable.bg_schedule_info_card_bottom
                    else -> android.R.color.white
                }
                h.itemView.setBackgroundResource(bgRes)
                h.workspaceName.text = item.data.name
                // Both branches set the visibility, because a recycled holder may still have the
                // state of the last item it showed.
                if (!item.data.path.isNullOrEmpty()) {
                    h.workspacePath.text = item.data.path
                    h.workspacePath.visibility = View.VISIBLE
                } else {
                    h.workspacePath.visibility = View.GONE
                }
                // A divider is drawn only between two workspaces, never under the last one.
                // Setting null clears a divider left over from an earlier bind.
                h.itemView.foreground = if (nextIsWorkspace) {
                    h.itemView.context.getDrawable(R.drawable.fg_connect_cell_divider)
                } else {
                    null
                }
                // The listener captures this item's data, so it is replaced on every bind and
                // keeps up with recycling.
                h.itemView.setOnClickListener { v ->
                    VibrationHelper.vibrateOneShot(v.context)
                    onWorkspaceClick?.invoke(item.data)
                }
            }
            is ListItem.EmptyItem -> { /* no binding needed */ }
        }
    }

    /**
     * 获取指定位置 item 的间距
     */
    fun getItemSpacing(position: Int): Int {
        // Default rows return 0 through the else branch.
        return when (getItemViewType(position)) {
            1, 2 -> HEADER_SPACING  // EmptyItem / Label
            3 -> {  // Workspace
                val prevIsWorkspace = position > 0 && items[position - 1] is ListItem.Workspace
                // Example: at positions 2, 3 and 4, only position 2 gets 12 and the others get 0.
                if (prevIsWorkspace) 0 else SECTION_SPACING  // 仅分区内第一项有间距
            }
            else -> 0
        }
    }

    companion object {
        /** 空提示与标签的间距 */
        private const val HEADER_SPACING = 16
        /** 不同分区间距 */
        private const val SECTION_SPACING = 12
    }

    /** 默认工作区项 */
    class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val workspaceName: TextView = view.findViewById(R.id.tvWorkspaceName)
        val workspacePath: TextView = view.findViewById(R.id.tvWorkspacePath)
    }

    class WorkspaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val workspaceName: TextView = view.findViewById(R.id.tvWorkspaceName)
        val workspacePath: TextView = view.findViewById(R.id.tvWorkspacePath)
    }

    class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = view.findViewById(R.id.tvWorkspaceLabel)
    }

    class HintViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
