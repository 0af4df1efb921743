/*
 * Shows a dialog listing debug items: it inflates a panel layout, builds the dialog, then renders
 * rows whose clicks dismiss the dialog before running each item's own action.
 */
package com.baidu.dumate.activity.debug

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.baidu.dumate.R

object DebugPanelDialog {

    fun show(activity: Activity, title: String, items: List<DebugItem>) {
        // An empty list shows no dialog at all.
        if (items.isEmpty()) return

        val view = LayoutInflater.from(activity).inflate(R.layout.layout_debug_panel, null)
        view.findViewById<TextView>(R.id.debugPanelTitle).text = title
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The dialog is created before the rows are rendered because each wrapped click needs it
        // in order to call dismiss.
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .setNegativeButton("关闭", null)
            .create()

        // 点击任一条目时先关闭面板，再执行原有动作
        DebugItemRenderer.render(view.findViewById(R.id.debugPanelRows), items.map { item ->
            item.copy(onClick = {
                dialog.dismiss()
                item.onClick.invoke()
            })
        })

        dialog.show()
    }
}
