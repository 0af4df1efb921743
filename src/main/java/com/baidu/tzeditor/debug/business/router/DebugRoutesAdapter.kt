/*
 * Binds each DebugRouteItem to a two-line row showing the title and the address. Taps and long
 * presses are forwarded to callbacks supplied by the owner. The adapter only reads the list; the
 * owner mutates items and calls notify to refresh rows.
 */
package com.baidu.tzeditor.debug.business.router

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.tzeditor.debug.databinding.DebugItemRouteBinding

internal class DebugRoutesAdapter (
    private val routes: List<DebugRouteItem>,
    private val onItemClick: (DebugRouteItem) -> Unit,
    private val onItemLongClick: (DebugRouteItem, position: Int) -> Unit,
) : RecyclerView.Adapter<DebugRoutesAdapter.RouteViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val routeItem = routes[position]
        // For example, name TTV and version v3.14 render as TTV（v3.14）, with full-width
        // parentheses.
        holder.routeNameView.text = "${routeItem.name}（${routeItem.version}）"
        holder.routeAddressView.text = routeItem.address
        // Listeners are reset on each bind, because a recycled holder would otherwise keep the
        // previous item's handlers.
        holder.itemView.setOnClickListener {
            onItemClick(routeItem)
        }
        holder.itemView.setOnLongClickListener {
            onItemLongClick(routeItem, position)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }

    override fun getItemCount(): Int = routes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        return RouteViewHolder(DebugItemRouteBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    inner class RouteViewHolder(binding: DebugItemRouteBinding) : RecyclerView.ViewHolder(binding.root) {
        val routeAddressView: TextView = binding.subtitleText
        val routeNameView: TextView = binding.titleText
    }
}
