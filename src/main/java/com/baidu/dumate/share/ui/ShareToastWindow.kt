package com.baidu.dumate.share.ui

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import com.baidu.dumate.R

/**
 * The share toast: a popup over the activity's window with the toast_html_card_action text. [show] stays until
 * dismissed (a progress message); [showMessage] goes away by itself after two seconds.
 */
class ShareToastWindow private constructor(private val popup: PopupWindow) {

    fun dismiss() {
        if (popup.isShowing) popup.dismiss()
    }

    fun isShowing(): Boolean = popup.isShowing

    companion object {
        private const val SHOW_MS = 2000L

        /** Null when there is no live activity to show it over. */
        fun show(activity: Activity?, @StringRes messageRes: Int): ShareToastWindow? =
            activity?.let { create(it, it.getString(messageRes)) }

        fun showMessage(activity: Activity?, message: CharSequence, onDismiss: (() -> Unit)? = null) {
            val window = activity?.let { create(it, message) }
            if (window == null) {
                onDismiss?.invoke()
                return
            }
            window.popup.setOnDismissListener { onDismiss?.invoke() }
            window.popup.contentView.postDelayed({ window.dismiss() }, SHOW_MS)
        }

        private fun create(activity: Activity, text: CharSequence): ShareToastWindow? {
            if (activity.isFinishing || activity.isDestroyed) return null
            return runCatching {
                val view = LayoutInflater.from(activity).inflate(R.layout.toast_html_card_action, null) as TextView
                view.text = text
                val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
                popup.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
                ShareToastWindow(popup)
            }.getOrNull()
        }
    }
}
