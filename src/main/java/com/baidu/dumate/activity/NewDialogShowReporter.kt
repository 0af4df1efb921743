/*
 * Reports the new-dialog show event only when called with true. A false value does nothing.
 */
package com.baidu.dumate.activity

import com.baidu.ubc.DumateUbcManager

internal object NewDialogShowReporter : Function1<Boolean, Unit> {
    override fun invoke(flag: Boolean) {
        if (flag) {
            DumateUbcManager.reportDialogOpenNewDialogShow()
        }
    }
}
