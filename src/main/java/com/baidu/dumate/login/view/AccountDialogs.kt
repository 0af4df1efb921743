/*
 * Builds and shows a confirmation dialog for removing a stored account, reusing the logout layout
 * with the title, body and confirm text replaced. Only the confirm button reports the event and
 * then runs onConfirm; the close icon and the cancel button just dismiss. The window is stretched
 * to full width on a transparent background. The dialog is dismissed before onConfirm runs, so
 * that callback may itself dismiss or rebuild other dialogs.
 */
package com.baidu.dumate.login.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.ubc.DumateUbcManager

internal fun showRemoveAccountDialog(context: Context, onConfirm: () -> Unit) {
    val dialog = Dialog(context, R.style.TransparentDialog)
    dialog.setContentView(R.layout.dialog_logout)
    dialog.findViewById<TextView>(R.id.tvDialogTitle).setText(R.string.remove_account_dialog_title)
    dialog.findViewById<TextView>(R.id.tvDialogContent).setText(R.string.remove_account_dialog_content)
    dialog.findViewById<TextView>(R.id.btnConfirm).apply {
        setText(R.string.remove_account_dialog_confirm)
        setOnClickListener {
            DumateUbcManager.reportConfirmDeleteOtherAccount()
            dialog.dismiss()
            onConfirm()
        }
    }
    dialog.findViewById<View>(R.id.ivDialogClose).setOnClickListener { dialog.dismiss() }
    dialog.findViewById<View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
    dialog.window?.apply {
        setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawableResource(R.color.transparent)
    }
    dialog.show()
}
