/*
 * Shows a modal notice that the connection has expired, built from a view-binding layout whose
 * close and confirm buttons both only dismiss it. The window is sized after show() to a share of
 * the screen width with wrapped height, and its background is made transparent so the layout's own
 * background shows.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import com.baidu.dumate.R
import com.baidu.dumate.databinding.DialogBrowserConnectionExpiredBinding

object ConnectionExpiredDialog {

    fun showConnectionExpired(context: Context) {
        val dialog = Dialog(context, R.style.DialogStyle)
        val binding = DialogBrowserConnectionExpiredBinding.inflate(LayoutInflater.from(context))

        binding.btnClose.setOnClickListener { dialog.dismiss() }
        binding.btnConfirm.setOnClickListener { dialog.dismiss() }

        dialog.setContentView(binding.root)
        dialog.show()

        val window = dialog.window
        if (window != null) {
            val displayMetrics = context.resources.displayMetrics
            // Takes 80% of the screen width, e.g. 1080px wide gives 864px.
            val width = (displayMetrics.widthPixels * 0.8f).toInt()
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
