/*
 * Lists WordItems in a RecyclerView, showing each cover and a download-state label. Tapping a row
 * behaves in one of two ways. An item that is not downloaded shows a toast with its source URL. A
 * downloaded item opens PaintActivity with the item in the "word_art" extra, the key PaintActivity
 * reads. words is a public mutable list, so callers that change it must notify the adapter
 * themselves.
 */
package com.baidu.filmtool.android.painter.mock

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.layoutids.LayoutIds
import com.baidu.filmtool.android.painter.model.WordItem
import com.bumptech.glide.Glide
import java.io.File

class WordAdapter : RecyclerView.Adapter<WordHolder>() {
    val words = ArrayList<WordItem>()

    companion object {
        fun onItemClick(wordArt: WordItem, view: View) {
            if (!wordArt.isDownload) {
                Toast.makeText(
                    view.context,
                    "开始下载...${wordArt.sourceUrl}",
                    Toast.LENGTH_SHORT
                ).show()
                val zipLocalFile = File(wordArt.dirPath, "${wordArt.id}.zip")

            } else {
                view.context.startActivity(
                    Intent(
                        view.context,
                        PaintActivity::class.java
                    ).apply {
                        putExtra("word_art", wordArt)
                    })
            }
        }
    }

    override fun onBindViewHolder(holder: WordHolder, position: Int) {
        val wordArt = words[position]
        Glide.with(holder.getCover()).load(wordArt.coverUrl).into(holder.getCover())
        // The label reads "downloaded" or "not downloaded" in Chinese, depending on isDownload.
        holder.getInfo().text = if (wordArt.isDownload) "已下载" else "未下载"
        // The listener is replaced on every bind, so a recycled row always opens the item it
        // currently shows.
        holder.itemView.setOnClickListener {
            onItemClick(wordArt, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.layoutPanel, parent, false)
        return WordHolder(view)
    }

    override fun getItemCount(): Int {
        return words.size
    }
}
