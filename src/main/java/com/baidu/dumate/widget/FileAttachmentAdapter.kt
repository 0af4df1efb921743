package com.baidu.dumate.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.adapter.FileDisplayFormatter

/**
 * The file chips of the input bar: type icon, name, and size or upload state. Same position-based
 * callbacks and payload rule as [AttachmentAdapter].
 */
class FileAttachmentAdapter : RecyclerView.Adapter<FileAttachmentAdapter.FileViewHolder>() {

    private val items = mutableListOf<FileAttachmentItem>()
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

    fun submitList(list: List<FileAttachmentItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder =
        FileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_file_attachment, parent, false))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads) else holder.bindStatus(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.ivFileAttachmentIcon)
        private val name: TextView = view.findViewById(R.id.tvFileAttachmentName)
        private val info: TextView = view.findViewById(R.id.tvFileAttachmentInfo)
        private val remove: ImageView = view.findViewById(R.id.ivFileAttachmentRemove)

        fun bind(item: FileAttachmentItem) {
            icon.setImageResource(FileDisplayFormatter.resolveIconByExtension(item.fileName))
            name.text = item.fileName
            remove.setOnClickListener { bindingAdapterPosition.takeIf { it >= 0 }?.let { onRemove?.invoke(it) } }
            bindStatus(item)
        }

        fun bindStatus(item: FileAttachmentItem) {
            info.text = when (item.state) {
                AttachmentState.UPLOADING -> "上传中 ${item.progress}%"
                AttachmentState.PARSING -> "解析中"
                AttachmentState.UPLOAD_FAILED -> "上传失败，点击重试"
                AttachmentState.PARSE_FAILED -> "解析失败，点击重试"
                AttachmentState.SUCCESS -> FileNameFormatter.formatSize(item.fileSize)
            }
            itemView.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos < 0) return@setOnClickListener
                if (item.state.isFailed()) onRetry?.invoke(pos) else if (item.state == AttachmentState.SUCCESS) onPreview?.invoke(pos)
            }
        }
    }
}
