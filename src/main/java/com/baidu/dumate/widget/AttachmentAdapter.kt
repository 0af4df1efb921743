package com.baidu.dumate.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.bumptech.glide.Glide

/**
 * The image chips of the input bar. Rows report their position; the input view owns the list and
 * decides what a remove, retry or preview does. A "progress" or "state" payload rebinds only the
 * status overlay.
 */
class AttachmentAdapter : RecyclerView.Adapter<AttachmentAdapter.ImageViewHolder>() {

    private val items = mutableListOf<AttachmentItem>()
    private var onRemove: ((Int) -> Unit)? = null
    private var onRetry: ((Int) -> Unit)? = null
    private var onPreview: ((Int) -> Unit)? = null

    fun setOnRemoveListener(listener: (Int) -> Unit) {
        onRemove = listener
    }

    fun setOnRetryListener(listener: (Int) -> Unit) {
        onRetry = listener
    }

    fun setOnPreviewListener(listener: (Int) -> Unit) {
        onPreview = listener
    }

    fun submitList(list: List<AttachmentItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
        ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_thumbnail, parent, false))

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads) else holder.bindStatus(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumb: ImageView = view.findViewById(R.id.ivAttachmentThumb)
        private val status: TextView = view.findViewById(R.id.tvAttachmentStatus)
        private val remove: ImageView = view.findViewById(R.id.ivAttachmentRemove)

        fun bind(item: AttachmentItem) {
            Glide.with(thumb).load(item.uri).placeholder(R.drawable.ic_file_type_image).centerCrop().into(thumb)
            remove.setOnClickListener { bindingAdapterPosition.takeIf { it >= 0 }?.let { onRemove?.invoke(it) } }
            bindStatus(item)
        }

        /** A failed chip retries on tap; a finished one opens the preview. */
        fun bindStatus(item: AttachmentItem) {
            status.visibility = if (item.state == AttachmentState.SUCCESS) View.GONE else View.VISIBLE
            status.text = when (item.state) {
                AttachmentState.UPLOADING -> "${item.progress}%"
                AttachmentState.PARSING -> "解析中"
                AttachmentState.UPLOAD_FAILED, AttachmentState.PARSE_FAILED -> "重试"
                AttachmentState.SUCCESS -> ""
            }
            itemView.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos < 0) return@setOnClickListener
                if (item.state.isFailed()) onRetry?.invoke(pos) else if (item.state == AttachmentState.SUCCESS) onPreview?.invoke(pos)
            }
        }
    }
}
