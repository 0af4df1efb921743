/*
 * Feeds a RecyclerView with a flat list of section headers, item rows and empty-section
 * placeholders, mapping each SectionItem variant to its own view type and holder. Rows show a
 * name, an optional tag, a Glide-loaded icon and a status area whose dot, spinner, message and
 * action follow RunSameItemStatus. The retry and enable actions go back to the caller through the
 * two constructor callbacks. Top margins depend on position and on the previous entry, so holders
 * read the adapter's shared list while binding. Recycled rows stop their spinner and cancel their
 * icon load.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.bumptech.glide.Glide

/**
 * onRetryDownload is wired only to the ERROR_NETWORK action and onEnableRisk only to the RISK
 * action; each receives the item from the latest bind.
 */
class RunSameImportAdapter(
    private val onRetryDownload: (RunSameItem) -> Unit,
    private val onEnableRisk: (RunSameItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Base spacing in dp, scaled by display density in each holder; at density 3.0 it gives
         * 24px, the header gap three times that (72px) and the row gap half of it (12px).
         */
        private const val SPACING_DP = 8
    }

    /**
     * Owned by the adapter; RowHolder reads it to see whether the previous entry is a Header, so
     * it must match what the RecyclerView last bound.
     */
    private val items = mutableListOf<SectionItem>()

    /**
     * Replaces everything and rebinds all positions, which also keeps neighbour-dependent row
     * margins correct when the entry before a row changes kind.
     */
    fun submitItems(list: List<SectionItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // These numbers must match the branches in onCreateViewHolder: 0 header, 1 row, 2 empty
        // section.
        return when (items[position]) {
            is SectionItem.Header -> 0
            is SectionItem.Row -> 1
            is SectionItem.EmptySection -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Type 1, and any other unmatched number, falls through to RowHolder.
        return when (viewType) {
            0 -> HeaderHolder(inflater.inflate(R.layout.item_run_same_section, parent, false))
            2 -> EmptyHolder(inflater.inflate(R.layout.item_run_same_empty_section, parent, false))
            else -> RowHolder(inflater.inflate(R.layout.item_run_same_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold only because getItemViewType and onCreateViewHolder agree; an empty
        // section binds no data and only sets its margin.
        when (val item = items[position]) {
            is SectionItem.Header -> (holder as HeaderHolder).bind(item)
            is SectionItem.Row -> (holder as RowHolder).bind(item.item)
            is SectionItem.EmptySection -> (holder as EmptyHolder).applyTopMargin()
        }
    }

    /**
     * A recycled row may still be rotating or waiting on a Glide load; stopping both keeps the old
     * item's spinner or icon from showing once the holder is reused.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is RowHolder) {
            holder.stopSpinner()
            holder.clearIcon()
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.section_icon)
        private val title: TextView = view.findViewById(R.id.section_title)
        /**
         * Three spacing units, e.g. 66px at density 2.75.
         */
        private val topMarginPx = (SPACING_DP * 3 * view.resources.displayMetrics.density).toInt()

        fun bind(header: SectionItem.Header) {
            val ctx = itemView.context
            val (iconRes, titleRes) = when (header.type) {
                RunSameSectionType.FILE -> R.drawable.ic_run_same_section_file to R.string.run_same_section_file
                RunSameSectionType.SKILL -> R.drawable.ic_run_same_section_skill to R.string.run_same_section_skill
            }
            icon.setImageResource(iconRes)
            // The title string takes the section's count as its format argument.
            title.text = ctx.getString(titleRes, header.count)

            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            // The first header sits flush with the list top; later headers get the larger gap.
            // Reassigning layoutParams makes the view lay out again with the new margin.
            lp.topMargin = if (bindingAdapterPosition == 0) 0 else topMarginPx
            itemView.layoutParams = lp
        }
    }

    class EmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Empty placeholders always get one spacing unit above them, whatever their position.
         */
        val topMarginPx = (SPACING_DP * view.resources.displayMetrics.density).toInt()

        fun applyTopMargin() {
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            lp.topMargin = topMarginPx
            itemView.layoutParams = lp
        }
    }

    /**
     * Inner so bind can read the adapter's list and callbacks.
     */
    inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.item_icon)
        private val name: TextView = view.findViewById(R.id.item_name)
        private val tag: TextView = view.findViewById(R.id.item_tag)
        private val loading: ImageView = view.findViewById(R.id.item_loading)
        private val dot: View = view.findViewById(R.id.item_dot)
        private val expand: View = view.findViewById(R.id.item_expand)
        private val expandMessage: TextView = view.findViewById(R.id.item_expand_message)
        private val expandAction: TextView = view.findViewById(R.id.item_expand_action)
        private val sectionGapPx = (SPACING_DP * view.resources.displayMetrics.density).toInt()
        /**
         * SPACING_DP / 2 is integer division, giving 4dp; used between consecutive rows, while
         * sectionGapPx is used directly under a header.
         */
        private val rowGapPx = ((SPACING_DP / 2) * view.resources.displayMetrics.density).toInt()
        private val horizontalPaddingPx = (12 * view.resources.displayMetrics.density).toInt()
        private val compactPaddingPx = (6 * view.resources.displayMetrics.density).toInt()
        private val expandedPaddingPx = (10 * view.resources.displayMetrics.density).toInt()

        fun bind(item: RunSameItem) {
            val ctx = itemView.context

            bindIcon(item)
            name.text = item.name

            when (item.tag) {
                RunSameTag.NONE -> tag.visibility = View.GONE
                RunSameTag.CUSTOM -> {
                    tag.visibility = View.VISIBLE
                    tag.setText(R.string.run_same_tag_custom)
                }

                RunSameTag.OFFICIAL -> {
                    tag.visibility = View.VISIBLE
                    tag.setText(R.string.run_same_tag_official)
                }
            }

            // Clears any rotation left from an earlier bind so only LOADING rows spin; the LOADING
            // branch starts a fresh animation.
            stopSpinner()
            when (item.status) {
                RunSameItemStatus.IDLE -> {
                    loading.visibility = View.GONE
                    dot.visibility = View.GONE
                    expand.visibility = View.GONE
                }

                RunSameItemStatus.LOADING -> {
                    loading.visibility = View.VISIBLE
                    dot.visibility = View.GONE
                    expand.visibility = View.GONE
                    startSpinner()
                }

                RunSameItemStatus.SUCCESS -> {
                    loading.visibility = View.GONE
                    dot.visibility = View.VISIBLE
                    dot.setBackgroundResource(R.drawable.img_dumate_green_dot)
                    expand.visibility = View.GONE
                }

                // Shows riskMessage if present, else the built-in network error text.
                RunSameItemStatus.ERROR_NETWORK -> {
                    loading.visibility = View.GONE
                    dot.visibility = View.VISIBLE
                    dot.setBackgroundResource(R.drawable.img_dumate_red_dot)
                    expand.visibility = View.VISIBLE
                    expandMessage.setTextColor(ContextCompat.getColor(ctx, R.color.permission_badge_high_text))
                    expandMessage.text = item.riskMessage ?: ctx.getString(R.string.run_same_error_network)
                    expandAction.visibility = View.VISIBLE
                    expandAction.setText(R.string.run_same_retry_download)
                    // The lambda captures this bind's item; each rebind replaces the listener with
                    // one for the current item.
                    expandAction.setOnClickListener { onRetryDownload(item) }
                }

                RunSameItemStatus.RISK -> {
                    loading.visibility = View.GONE
                    dot.visibility = View.VISIBLE
                    dot.setBackgroundResource(R.drawable.img_dumate_red_dot)
                    expand.visibility = View.VISIBLE
                    expandMessage.setTextColor(ContextCompat.getColor(ctx, R.color.permission_badge_high_text))
                    // RISK falls back to an empty message when riskMessage is null.
                    expandMessage.text = item.riskMessage ?: ""
                    expandAction.visibility = View.VISIBLE
                    expandAction.setText(R.string.run_same_risk_enable)
                    expandAction.setOnClickListener { onEnableRisk(item) }
                }

                RunSameItemStatus.BLOCKED -> {
                    loading.visibility = View.GONE
                    dot.visibility = View.VISIBLE
                    dot.setBackgroundResource(R.drawable.img_dumate_red_dot)
                    expand.visibility = View.VISIBLE
                    expandMessage.setTextColor(ContextCompat.getColor(ctx, R.color.permission_badge_high_text))
                    expandMessage.text = item.riskMessage ?: ctx.getString(R.string.run_same_skill_blocked)
                    // BLOCKED shows a message but no action.
                    expandAction.visibility = View.GONE
                }

                // Both states show no dot and no action and differ only in the string chosen
                // below.
                RunSameItemStatus.UNAVAILABLE, RunSameItemStatus.NOT_PUBLIC -> {
                    loading.visibility = View.GONE
                    dot.visibility = View.GONE
                    expand.visibility = View.VISIBLE
                    // A literal color here rather than the badge color resource the error states
                    // use.
                    expandMessage.setTextColor(Color.parseColor("#86909C"))
                    expandMessage.text = ctx.getString(
                        if (item.status == RunSameItemStatus.UNAVAILABLE) {
                            R.string.run_same_skill_unavailable
                        } else {
                            R.string.run_same_skill_not_public
                        }
                    )
                    expandAction.visibility = View.GONE
                }
            }

            // 前一项是 Header 时需要较大的间距分隔章节
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            // getOrNull yields null for the first position and for NO_POSITION (-1 - 1 = -2), so
            // both fall back to rowGapPx; e.g. a row at position 3 after a header at 2 gets
            // sectionGapPx.
            val prev = items.getOrNull(bindingAdapterPosition - 1)
            lp.topMargin = if (bindingAdapterPosition <= 0 || prev !is SectionItem.Header) {
                rowGapPx
            } else {
                sectionGapPx
            }
            itemView.layoutParams = lp

            // States that show the expand area get 10dp, the rest 6dp; at density 2.0 that is 20px
            // versus 12px.
            val verticalPaddingPx = when (item.status) {
                RunSameItemStatus.ERROR_NETWORK,
                RunSameItemStatus.RISK,
                RunSameItemStatus.BLOCKED,
                RunSameItemStatus.UNAVAILABLE,
                RunSameItemStatus.NOT_PUBLIC -> expandedPaddingPx

                else -> compactPaddingPx
            }
            // Relative padding applies the 12dp inset to start and end, so it follows
            // right-to-left layouts.
            itemView.setPaddingRelative(
                horizontalPaddingPx,
                verticalPaddingPx,
                horizontalPaddingPx,
                verticalPaddingPx
            )
        }

        /**
         * 绑定列表项图标：showIconContainer 为 true 时给容器背景和边距；无图标地址时直接显示本地图标。
         */
        private fun bindIcon(item: RunSameItem) {
            // 图标容器
            if (item.showIconContainer) {
                // 2dp inset keeps the image inside the container background.
                val containerPadding = (2 * itemView.resources.displayMetrics.density).toInt()
                icon.setBackgroundResource(R.drawable.bg_run_same_icon)
                icon.setPadding(containerPadding, containerPadding, containerPadding, containerPadding)
            } else {
                // Reset explicitly because a reused holder may still carry the container from an
                // earlier item.
                icon.background = null
                icon.setPadding(0, 0, 0, 0)
            }

            // 加载图标
            val url = item.iconUrl?.trim().orEmpty()
            if (url.isEmpty()) {
                // Cancels any earlier load on this view first, so a late result cannot replace the
                // local icon.
                clearIcon()
                icon.setImageResource(item.iconRes)
                return
            }

            // The local iconRes shows while loading and stays if the load fails.
            Glide.with(icon)
                .load(url)
                .placeholder(item.iconRes)
                .error(item.iconRes)
                .into(icon)
        }

        fun clearIcon() {
            // Called from onViewRecycled and before a local icon is set.
            Glide.with(icon).clear(icon)
        }

        private fun startSpinner() {
            // Rotates about the view's own centre, one full turn every 800ms, repeating without
            // end at constant speed from the linear interpolator.
            val anim = RotateAnimation(
                0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 800
                repeatCount = Animation.INFINITE
                interpolator = LinearInterpolator()
            }
            loading.startAnimation(anim)
        }

        fun stopSpinner() {
            // Called at the start of every bind and from onViewRecycled.
            loading.clearAnimation()
        }
    }
}
