/*
 * Shows a modal confirm dialog with a title, a message, cancel and confirm buttons and a close
 * icon. Each of these controls dismisses the dialog before running its callback. onCreate binds
 * the constructor's labels and callbacks to the layout's views, and useBlackConfirm restyles only
 * the confirm button.
 */
package com.baidu.dumate.module.schedule.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.baidu.dumate.R

internal class ScheduleConfirmDialog(
    context: Context,
    private val title: CharSequence,
    private val message: CharSequence,
    private val cancelTitle: CharSequence = "取消",
    private val confirmTitle: CharSequence = "确定",
    private val useBlackConfirm: Boolean = false,
    private val onCancel: (() -> Unit)? = null,
    private val onClose: (() -> Unit)? = null,
    private val onConfirm: () -> Unit
) : Dialog(context, R.style.DialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_schedule_confirm)

        // 背景透明，显示半透明遮罩
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.45f)

        // 返回键可取消，点击空白区域不关闭。
        setCancelable(true)
        // This class sets no cancel listener, so closing with the back key runs none of onCancel,
        // onClose or onConfirm.
        setCanceledOnTouchOutside(false)

        // 标题
        findViewById<TextView>(R.id.tvScheduleConfirmTitle).text = title

        // 消息
        findViewById<TextView>(R.id.tvScheduleConfirmMessage).text = message

        // 取消按钮
        findViewById<TextView>(R.id.btnScheduleConfirmCancel).apply {
            text = cancelTitle
            setOnClickListener {
                // The dialog is already closed before the callback runs.
                dismiss()
                onCancel?.invoke()
            }
        }

        // 确定按钮
        findViewById<TextView>(R.id.btnScheduleConfirmOk).apply {
            text = confirmTitle
            // Without this flag the button keeps the background and text colour from the layout.
            if (useBlackConfirm) {
                setBackgroundResource(R.drawable.bg_schedule_btn_confirm_black)
                setTextColor(Color.WHITE)
            }
            setOnClickListener {
                dismiss()
                onConfirm()
            }
        }

        // Runs onClose, falling back to onCancel when onClose is null, and runs nothing when both
        // are null.
        findViewById<ImageView>(R.id.ivScheduleConfirmClose).setOnClickListener {
            dismiss()
            (onClose ?: onCancel)?.invoke()
        }
    }
}
