/*
 * RecyclerView adapter for the preview's thumbnail strip. Each row loads its image with Glide,
 * center-cropped with rounded corners, and a border view marks the single selected position.
 * Selection changes come through setSelectedPosition and are redrawn with a payload so only the
 * border updates, while taps report the tapped position through onItemClick.
 */
package com.baidu.dumate.conversation.ui.preview

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.haokan.photoview.enitity.IThumbViewInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class PhotoThumbnailAdapter(
    private val items: List<IThumbViewInfo>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<PhotoThumbnailAdapter.ThumbViewHolder>() {

    private var selectedPosition = 0
    /**
     * Used as the thumbnail corner radius; for example, 8 dp at a density of 3.0 gives 24 px.
     */
    private val thumbnailSpacingPx = dpToPx(DEFAULT_SPACING_DP)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.chat_preview_thumbnail_item, parent, false)
        return ThumbViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
        val item = items[position]

        Glide.with(holder.thumbnailImage)
            .load(item.url)
            .transform(
                CenterCrop(),
                RoundedCorners(thumbnailSpacingPx)
            )
            .into(holder.thumbnailImage)
        holder.borderView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, because the position captured at bind
            // time can be stale. NO_POSITION means the item is gone or not yet laid out, so the
            // tap is ignored.
            val clickPosition = holder.bindingAdapterPosition
            if (clickPosition != RecyclerView.NO_POSITION) {
                onItemClick(clickPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int, payloads: List<Any>) {
        // A selection payload only flips the border and skips the Glide reload; any other payload,
        // or none, goes to the full bind.
        if (payloads.contains(PAYLOAD_SELECT)) {
            holder.borderView.isSelected = position == selectedPosition
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int = items.size

    fun setSelectedPosition(position: Int) {
        // Repeated and out-of-range positions are ignored. Otherwise both the old row and the new
        // row are redrawn, so exactly one border stays selected.
        if (position != selectedPosition && position in items.indices) {
            val oldPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(oldPosition, PAYLOAD_SELECT)
            notifyItemChanged(position, PAYLOAD_SELECT)
        }
    }

    class ThumbViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailImage: ImageView = itemView.findViewById(R.id.chat_preview_iv_thumb)
        val borderView: View = itemView.findViewById(R.id.chat_preview_v_border)
    }

    companion object {
        private const val DEFAULT_SPACING_DP = 8
        private const val PAYLOAD_SELECT = "select"

        private fun dpToPx(dp: Int): Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }
    }
}
