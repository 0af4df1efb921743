/*
 * Puts plain text on the system clipboard and reports the outcome as a Boolean instead of
 * throwing.
 */
package com.baidu.dumate.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * 写入系统剪贴板。
 */
object ClipboardHelper {

    /** 复制成功返回 true；取不到剪贴板或系统拒绝时返回 false。 */
    fun copy(context: Context, label: String, text: CharSequence): Boolean {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
        // runCatching turns any exception from setPrimaryClip into false.
        return runCatching { clipboard.setPrimaryClip(ClipData.newPlainText(label, text)) }.isSuccess
    }

    /**
     * Behaves exactly like copy under another name.
     */
    fun copyText(context: Context, label: String, text: CharSequence): Boolean = copy(context, label, text)
}
