/*
 * Shows a list of quote chips built from InputQuote items, each with its text and a close icon.
 * submitItems replaces the whole list and redraws every row. A click on a chip or on its close
 * icon only passes that item to onItemClick or onRemoveRequest. The adapter itself never removes
 * an item; the list changes only on the next submitItems.
 */
package com.baidu.dumate.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.send.InputQuote

class QuoteChipAdapter : RecyclerView.Adapter<QuoteChipAdapter.QuoteViewHolder>() {

    /**
     * The adapter keeps its own list, so later changes to the list passed to submitItems do not
     * show until it is called again.
     */
    private val items = mutableListOf<InputQuote>()

    var onRemoveRequest: ((InputQuote) -> Unit)? = null

    var onItemClick: ((InputQuote) -> Unit)? = null

    fun submitItems(items: List<InputQuote>) {
        this.items.clear()
        this.items.addAll(items)
        // Every row is rebound, with no diffing or item animations.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_input_quote_chip, parent, false)
        return QuoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * An inner class, so each click reads the adapter's callbacks as they are at click time.
     */
    inner class QuoteViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val textView: TextView = view.findViewById<TextView>(R.id.tvQuoteText)
        private val closeIcon: ImageView = view.findViewById<ImageView>(R.id.ivQuoteClose)

        fun bind(item: InputQuote) {
            textView.text = item.text
            // The listeners are set again on each bind, so a recycled holder reports the item it
            // currently shows.
            itemView.setOnClickListener {
                onItemClick?.invoke(item)
            }
            closeIcon.setOnClickListener {
                onRemoveRequest?.invoke(item)
            }
        }
    }
}
