package com.baidu.dumate.activity

import android.app.Dialog

/**
 * Forwards a dialog to the activity.
 */
internal class DialogInitCallback(
    private val activity: DuMateChatActivity
) : (Dialog) -> Unit {
    /**
     * Each dialog received is passed to the activity's dismissDialogSafely.
     */
    override fun invoke(dialog: Dialog) {
        activity.dismissDialogSafely(dialog)
    }
}
