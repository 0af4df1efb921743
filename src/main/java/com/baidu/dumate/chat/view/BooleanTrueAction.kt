/*
 * Reports the VIP-expiration sidebar reminder exposure only when invoked with true.
 */
package com.baidu.dumate.chat.view

import com.baidu.ubc.DumateUbcManager

internal object BooleanTrueAction : (Boolean) -> Unit {
    override fun invoke(isExpiration: Boolean) {
        if (isExpiration) {
            DumateUbcManager.reportVipExpirationSidebarRemindShow()
        }
    }
}
