/*
 * Adapts a flat list of rows (section headers, skills and plugins) to a RecyclerView, mapping each
 * row to a view type that SkillGroupItemDecoration also reads. submitRows replaces the list by
 * diffing old rows against new ones by key and by equality, then dispatching fine-grained
 * notifications. onCreateViewHolder picks a holder by type, and onBindViewHolder casts it back, so
 * the two must stay paired. subSkillMode is fixed at construction. It selects the item layout and
 * limits skill binding to icon, name and click. Click callbacks are optional and receive the bound
 * item.
 */
package com.baidu.dumate.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import image.load

class SkillListAdapter(
    private var rows: List<Row> = emptyList(),
    private val subSkillMode: Boolean = false,
    private val onSkillClick: ((SkillItem) -> Unit)? = null,
    private val onPluginClick: ((PluginItem) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * TYPE_SKILL and TYPE_PLUGIN are the types the decoration frames; TYPE_HEADER ends a frame.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_SKILL = 1
        const val TYPE_PLUGIN = 2
    }

    /**
     * key identifies a row across updates; the prefix keeps, for example, "skill:42" and
     * "plugin:42" distinct.
     */
    sealed class Row {
        abstract val key: String

        data class Header(val title: String) : Row() {
            override val key: String
                get() = "header:$title"
        }

        data class SkillRow(val skill: SkillItem) : Row() {
            override val key: String
                get() = "skill:${skill.skillId}"
        }

        data class PluginRow(val plugin: PluginItem) : Row() {
            override val key: String
                get() = "plugin:${plugin.id}"
        }
    }

    /**
     * The when is exhaustive over the sealed Row, so adding a Row subtype forces a new view type
     * here.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is Row.Header -> TYPE_HEADER
        is Row.SkillRow -> TYPE_SKILL
        is Row.PluginRow -> TYPE_PLUGIN
    }

    /**
     * The diff runs synchronously on the caller's thread. A row with the same key but unequal
     * content (by ==) is reported as changed and rebound; a moved key is reported as a move.
     */
    fun submitRows(newRows: List<Row>) {
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = rows.size
            override fun getNewListSize(): Int = newRows.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                rows[oldItemPosition].key == newRows[newItemPosition].key
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                rows[oldItemPosition] == newRows[newItemPosition]
        })
        // rows must be replaced before dispatching, because the notifications can trigger binds
        // that read rows by the new positions.
        rows = newRows
        result.dispatchUpdatesTo(this)
    }

    /**
     * The casts rely on onCreateViewHolder returning HeaderViewHolder only for TYPE_HEADER and
     * ItemViewHolder for every other type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Row.Header -> {
                (holder as HeaderViewHolder).titleView.text = row.title
            }
            is Row.SkillRow -> bindSkillItem(holder as ItemViewHolder, row.skill)
            is Row.PluginRow -> bindPluginItem(holder as ItemViewHolder, row.plugin)
        }
    }

    /**
     * Icon precedence: a non-empty URL, then a non-zero iconRes, then a default drawable that
     * depends on subSkillMode.
     */
    private fun bindSkillItem(holder: ItemViewHolder, item: SkillItem) {
        // Icon: load from URL if available, otherwise use bundled drawable
        if (!item.iconUrl.isNullOrEmpty()) {
            holder.iconView.load(holder.iconView.context, item.iconUrl, R.drawable.ic_dumate_skill)
        } else if (item.iconRes != 0) {
            holder.iconView.setImageResource(item.iconRes)
        } else if (subSkillMode) {
            holder.iconView.setImageResource(R.drawable.ic_drawer_skill)
        } else {
            holder.iconView.setImageResource(R.drawable.ic_dumate_skill)
        }

        // In sub-skill mode only the icon, name and click listener are set; the optional views are
        // left untouched.
        if (!subSkillMode) {
            holder.iconView.setBackgroundResource(R.drawable.bg_skill_icon)
            holder.iconView.clipToOutline = true
            // Second line: remark if available, fallback to description
            holder.descView?.text = if (item.remark.isNotEmpty()) item.remark else item.description
            val showOfficialTag = item.official
            holder.tagView?.visibility = if (showOfficialTag) View.VISIBLE else View.GONE
            // Combination skill: show right arrow if embeddedSkills is not empty
            holder.arrowView?.visibility = if (item.combinationSkill && item.embeddedSkills.isNotEmpty()) View.VISIBLE else View.GONE
        }

        holder.nameView.text = item.displayName
        // The listener is replaced on every bind, so a recycled view reports the item it currently
        // shows.
        holder.itemView.setOnClickListener { onSkillClick?.invoke(item) }
    }

    private fun bindPluginItem(holder: ItemViewHolder, item: PluginItem) {
        if (!item.iconUrl.isNullOrEmpty()) {
            holder.iconView.load(holder.iconView.context, item.iconUrl, R.drawable.ic_skill_list_plugin)
        } else {
            holder.iconView.setImageResource(R.drawable.ic_skill_list_plugin)
        }
        holder.iconView.setBackgroundResource(R.drawable.bg_skill_icon)
        holder.iconView.clipToOutline = true
        holder.nameView.text = item.name
        holder.descView?.text = item.remark
        // Tag and arrow are hidden explicitly because a recycled holder may have shown them for a
        // skill.
        holder.tagView?.visibility = View.GONE
        holder.arrowView?.visibility = View.GONE
        holder.itemView.setOnClickListener { onPluginClick?.invoke(item) }
    }

    /**
     * Skills and plugins share one holder and layout; only subSkillMode changes which layout is
     * inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.item_skill_section_header, parent, false))
        } else {
            ItemViewHolder(
                inflater.inflate(
                    if (subSkillMode) R.layout.item_sub_skill else R.layout.item_skill,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int = rows.size

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvSkillSectionTitle)
    }

    /**
     * The last three views are nullable, so a layout without those ids still binds through the ?.
     * calls.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.ivSkillIcon)
        val nameView: TextView = view.findViewById(R.id.tvSkillName)
        val descView: TextView? = view.findViewById(R.id.tvSkillDesc)
        val tagView: TextView? = view.findViewById(R.id.tvOfficialTag)
        val arrowView: ImageView? = view.findViewById(R.id.ivSkillArrow)
    }
}
