/*
 * An EditText that lets the caller take over paste. When the paste or paste-as-plain-text menu
 * item is chosen, the first clipboard item is read as text and offered to onPasteTextIntercepted.
 * If the callback returns true, the default paste is skipped and the text action menu is closed.
 * Otherwise the platform handles the paste as usual.
 */
package com.baidu.dumate.widget

import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

class LongPasteAwareEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Returning true consumes the paste. Returning false, or leaving this null, keeps the default
     * paste.
     */
    var onPasteTextIntercepted: ((CharSequence) -> Boolean)? = null

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            val clipboardText = getClipboardText()
            // An empty or unavailable clipboard skips the callback and falls through to the
            // default paste.
            if (clipboardText != null && onPasteTextIntercepted?.invoke(clipboardText) == true) {
                dismissTextActionMode()
                return true
            }
        }
        return super.onTextContextMenuItem(id)
    }

    private fun getClipboardText(): CharSequence? {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return null
        val clip = clipboardManager.primaryClip ?: return null
        if (clip.itemCount <= 0) return null
        // Only the first clip item is used; coerceToText turns non-text items, such as URIs, into
        // text.
        return clip.getItemAt(0).coerceToText(context)
    }

    // 通过反射关闭文本操作菜单，失败时改为重新获取焦点
    fun dismissTextActionMode() {
        // Looks up TextView's non-public stopTextActionMode by name. If that throws, focus is
        // cleared and requested again on the next message-loop pass.
        runCatching {
            val stopTextActionMode = TextView::class.java.getDeclaredMethod("stopTextActionMode")
            stopTextActionMode.isAccessible = true
            stopTextActionMode.invoke(this)
        }.onFailure {
            post {
                clearFocus()
                requestFocus()
            }
        }
    }
}
