/*
 * Shows the platform Magnifier over a TextView while a handle is dragged. One magnifier is reused
 * as long as the same view is passed, and before Android 9 nothing is shown.
 */
package com.baidu.dumate.conversation.ui.action

import android.content.Context
import android.os.Build
import android.widget.Magnifier
import android.widget.TextView

/**
 * 拖动手柄时的放大镜（系统 Magnifier，Android 9 起可用；更低版本不显示）。
 */
class MagnifierController(@Suppress("unused") private val context: Context) {

    private var magnifier: Magnifier? = null
    private var owner: TextView? = null

    fun show(textView: TextView, localX: Float, localY: Float) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // A Magnifier is bound to the view it was made for, so a new view dismisses the old
        // magnifier and gets a new one.
        if (owner != textView) {
            dismiss()
            magnifier = Magnifier(textView)
            owner = textView
        }
        magnifier?.show(localX, localY)
    }

    fun dismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            magnifier?.dismiss()
        }
        magnifier = null
        owner = null
    }
}
