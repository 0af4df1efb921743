package com.baidu.dumate.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.adapter.FileDisplayFormatter
import com.bumptech.glide.Glide

/**
 * The image and file chips of the input bar: an image shows its thumbnail, a file its type icon,
 * name, and size or upload state. Rows report their position; the input view owns the list and
 * decides what a remove, retry or preview does. A "progress" or "state" payload rebinds only the
 * status text.
 */
class AttachmentAdapter : RecyclerView.Adapter<AttachmentAdapter.ChipViewHolder>() {

    private val items = mutableListOf<Attachment>()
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

    fun submitList(list: List<Attachment>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (items[position] is FileAttachmentItem) R.layout.item_file_attachment else R.layout.item_attachment_thumbnail

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder =
        ChipViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads) else holder.bindStatus(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val status: TextView = view.findViewById(R.id.tvAttachmentStatus)
        private val remove: ImageView = view.findViewById(R.id.ivAttachmentRemove)

        fun bind(item: Attachment) {
            if (item is FileAttachmentItem) {
                itemView.findViewById<ImageView>(R.id.ivFileAttachmentIcon)
                    .setImageResource(FileDisplayFormatter.resolveIconByExtension(item.fileName))
                itemView.findViewById<TextView>(R.id.tvFileAttachmentName).text = item.fileName
            } else {
                val thumb = itemView.findViewById<ImageView>(R.id.ivAttachmentThumb)
                Glide.with(thumb).load(item.uri).placeholder(R.drawable.ic_file_type_image).centerCrop().into(thumb)
            }
            remove.setOnClickListener { bindingAdapterPosition.takeIf { it >= 0 }?.let { onRemove?.invoke(it) } }
            bindStatus(item)
        }

        /** A failed chip retries on tap; a finished one opens the preview. */
        fun bindStatus(item: Attachment) {
            val isFile = item is FileAttachmentItem
            // A finished image shows no status; a finished file shows its size.
            status.visibility = if (item.state == AttachmentState.SUCCESS && !isFile) View.GONE else View.VISIBLE
            status.text = when (item.state) {
                AttachmentState.UPLOADING -> if (isFile) "上传中 ${item.progress}%" else "${item.progress}%"
                AttachmentState.PARSING -> "解析中"
                AttachmentState.UPLOAD_FAILED -> if (isFile) "上传失败，点击重试" else "重试"
                AttachmentState.PARSE_FAILED -> if (isFile) "解析失败，点击重试" else "重试"
                AttachmentState.SUCCESS -> (item as? FileAttachmentItem)?.let { FileNameFormatter.formatSize(it.fileSize) }.orEmpty()
            }
            itemView.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos < 0) return@setOnClickListener
                if (item.state.isFailed()) onRetry?.invoke(pos) else if (item.state == AttachmentState.SUCCESS) onPreview?.invoke(pos)
            }
        }
    }
}

/** The input bar keeps its file chips in a second adapter of the same kind. */
typealias FileAttachmentAdapter = AttachmentAdapter
