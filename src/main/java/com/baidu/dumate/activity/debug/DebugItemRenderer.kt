/*
 * Rebuilds a LinearLayout's children from a list of debug items, with one inflated row per item
 * and each row's click forwarding to that item's action.
 */
package com.baidu.dumate.activity.debug

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R

object DebugItemRenderer {

    fun render(container: LinearLayout, items: List<DebugItem>) {
        // Old rows are cleared first, so repeated calls replace the list rather than append to it.
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        items.forEach { item ->
            val view = inflater.inflate(R.layout.layout_debug_item, container, false)
            view.findViewById<TextView>(R.id.debugItemTitle).text = item.title
            view.findViewById<TextView>(R.id.debugItemSubtitle).text = item.subtitle
            view.setOnClickListener { item.onClick.invoke() }
            container.addView(view)
        }
    }
}
