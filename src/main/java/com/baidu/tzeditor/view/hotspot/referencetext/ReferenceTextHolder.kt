/*
 * Caches the row's text view and close icon from the binding, so the adapter reaches them on each
 * bind without lookups.
 */
package com.baidu.tzeditor.view.hotspot.referencetext

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.databinding.ViewReferenceTextItemBinding

class ReferenceTextHolder(binding: ViewReferenceTextItemBinding) : RecyclerView.ViewHolder(binding.root) {
    val textView: TextView = binding.tvReferenceText
    val closeView: ImageView = binding.ivClose
}
