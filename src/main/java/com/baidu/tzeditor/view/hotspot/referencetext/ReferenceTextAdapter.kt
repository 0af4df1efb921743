/*
 * Binds a list of HotEventArticleBean entries to rows inflated from ViewReferenceTextItemBinding,
 * and puts each entry's content into the row's text view. Callers fill the public items list
 * directly, and the row count follows its size. After changing the list, the caller must notify
 * the adapter so RecyclerView refreshes the rows.
 */
package com.baidu.tzeditor.view.hotspot.referencetext

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.databinding.ViewReferenceTextItemBinding
import com.baidu.tzeditor.bean.bd.HotEventArticleBean
import java.util.ArrayList

class ReferenceTextAdapter : RecyclerView.Adapter<ReferenceTextHolder>() {
    val items = ArrayList<HotEventArticleBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferenceTextHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = ViewReferenceTextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReferenceTextHolder(binding)
    }

    override fun onBindViewHolder(holder: ReferenceTextHolder, position: Int) {
        val bean = items[position]
        holder.textView.text = bean.content
        holder.itemView.setOnClickListener { view ->
            run {

            }
        }
        holder.closeView.setOnClickListener { view ->
            run {

            }
        }
    }

    override fun getItemCount(): Int = items.size
}
