/*
 * Shows the permission explanation dialog, sends the user to this app's system settings page, and
 * stores through UserPreferences whether a permission was already requested. The confirm button
 * dismisses, runs onConfirm, then opens settings; the close icon and the cancel button share one
 * path that dismisses and runs onCancel.
 */
package com.baidu.dumate.util

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.store.UserPreferences

object PermissionDialogHelper {

    suspend fun isPermissionRequested(context: Context, permission: String): Boolean {
        return UserPreferences.getInstance(context)
            .isRequested(permission)
    }

    suspend fun markPermissionRequested(context: Context, permission: String) {
        UserPreferences.getInstance(context).setPermissionRequested(permission)
    }

    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
            // NEW_TASK lets this start from a non-Activity context such as the application.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    fun createPermissionDialog(
        context: Context,
        title: String,
        desc: String,
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_request, null)
        val dialog = android.app.Dialog(context, R.style.DialogStyle).apply {
            setContentView(view)
            window?.apply {
                setGravity(Gravity.CENTER)
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            // Neither back nor an outside touch closes the dialog, so it ends only through its
            // three buttons.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        view.findViewById<TextView>(R.id.tv_permission_title).text = title
        view.findViewById<TextView>(R.id.tv_permission_desc).text = desc

        // Dismiss runs before the callback, so onCancel runs with the dialog already closed.
        val onCloseClick = { dialog.dismiss(); onCancel?.invoke() }

        view.findViewById<ImageView>(R.id.iv_permission_close).setOnClickListener {
            onCloseClick()
        }
        view.findViewById<TextView>(R.id.btn_permission_cancel).setOnClickListener {
            onCloseClick()
        }
        view.findViewById<TextView>(R.id.btn_permission_confirm).setOnClickListener {
            dialog.dismiss()
            onConfirm?.invoke()
            // Settings open even when onConfirm is null.
            openAppSettings(context)
        }

        // The dialog is already showing when it is returned.
        dialog.show()
        return dialog
    }
}
