/*
 * Shows a full-window, non-cancelable dialog offering a new-user benefit, and logs its show,
 * confirm and close events through UbcLogger. Instances are created only through showDialog, which
 * does nothing for a finishing or destroyed activity. Confirm passes the dialog to onConfirm
 * without dismissing it. The caller can turn the button off with setConfirmEnabled.
 */
package com.baidu.dumate.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import com.baidu.dumate.R
import com.baidu.ubc.UbcLogger

class NewUserBenefitDialog private constructor(
    activity: Activity,
    private val onConfirm: (Dialog) -> Unit,
) : Dialog(activity, R.style.DialogStyle) {

    private var confirmButton: View? = null

    override fun show() {
        setContentView(R.layout.dialog_new_user_benefit)

        findViewById<View>(R.id.btnNewUserBenefitConfirm).apply {
            setOnClickListener {
                UbcLogger.instance.reportChannelBagVipExperience()
                onConfirm(this@NewUserBenefitDialog)
            }
            // The button is kept so setConfirmEnabled can reach it. Before show() it is null, so
            // the call has no effect.
            confirmButton = this
        }

        findViewById<View>(R.id.btnNewUserBenefitClose).setOnClickListener {
            UbcLogger.instance.reportChannelBagVipClose()
            dismiss()
        }

        // Back press and outside taps are ignored, so only the close button or the caller can
        // dismiss the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
            setDimAmount(0.7f)
        }

        super.show()
        // The window is made full-size after super.show().
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        UbcLogger.instance.reportChannelBagVipShow()
    }

    fun setConfirmEnabled(enabled: Boolean) {
        confirmButton?.isEnabled = enabled
    }

    companion object {
        fun showDialog(
            activity: Activity,
            onConfirm: (Dialog) -> Unit,
        ): NewUserBenefitDialog? {
            // Returns null, without creating a dialog, when the activity is finishing or
            // destroyed.
            return if (!activity.isFinishing && !activity.isDestroyed) {
                NewUserBenefitDialog(activity, onConfirm).also { it.show() }
            } else null
        }
    }
}
