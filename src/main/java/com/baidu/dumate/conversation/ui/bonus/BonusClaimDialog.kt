/*
 * Shows a dialog over an Activity whose only content is a ComposeView rendering BonusClaimContent.
 * The Activity's lifecycle, ViewModelStore and SavedStateRegistry owners are attached to that
 * view, so the composition can run inside the dialog's own window. The close action runs onClose
 * and then dismisses the dialog. The confirm action hands the dialog to onConfirm and leaves
 * dismissal to the caller. The dialog is shown before it is returned.
 */
package com.baidu.dumate.conversation.ui.bonus

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import bonus.BonusActivityInfo

/**
 * 福利领取弹窗，挂靠在 Activity 上。
 */
object BonusClaimDialog {

    fun show(
        activity: Activity,
        info: BonusActivityInfo,
        onClose: () -> Unit,
        onConfirm: (Dialog) -> Unit
    ): Dialog {
        val dialog = Dialog(activity)
        // The time is read once when the dialog is built, so the content always gets this same
        // value in seconds.
        val nowSec =
            (System.currentTimeMillis() / 1000)
        val composeView = ComposeView(activity).apply {
            // The composition is disposed when the dialog window detaches on dismissal.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow
            )
            // 将 Activity 的生命周期、ViewModelStore 与 SavedStateRegistry 挂到 ComposeView 上
            val owner = activity as LifecycleOwner
            setViewTreeLifecycleOwner(owner)
            setViewTreeViewModelStoreOwner(activity as ViewModelStoreOwner)
            setViewTreeSavedStateRegistryOwner(activity as SavedStateRegistryOwner)

            setContent {
                BonusClaimContent(
                    info = info,
                    nowSec = nowSec,
                    onClose = {
                        onClose()
                        dialog.dismiss()
                    },
                    onConfirm = {
                        onConfirm(dialog)
                    },
                )
            }
        }

        dialog.setContentView(composeView)
        // A tap outside cancels the dialog without going through the onClose lambda above.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.apply {
            // The transparent window background leaves the composable to draw its own shape, while
            // the 0.7 dim darkens the activity behind it.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT
            )
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.7f)
        }
        dialog.show()
        return dialog
    }

}
