/*
 * Holds one row's cover image and info text, looked up by id once per row, so WordAdapter's
 * binding reuses them without repeated lookups.
 */
package com.baidu.filmtool.android.painter.mock

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.layoutids.IdRes

class WordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val cover: ImageView = itemView.findViewById<ImageView>(IdRes.word_art_cover)
    private val info: TextView = itemView.findViewById<TextView>(IdRes.word_art_info)

    fun getCover(): ImageView {
        return cover
    }

    fun getInfo(): TextView {
        return info
    }
}
