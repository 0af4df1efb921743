/*
 * Callable that reports the contest banner show event and writes a debug log, but only when given
 * true.
 */
package com.baidu.dumate.activity

import android.util.Log

import com.baidu.ubc.UbcLogger

internal object ContestBannerShowHandler : (Boolean) -> Unit {
    override fun invoke(contestShown: Boolean) {
        if (contestShown) {
            UbcLogger.reportSelfieWemediaPlanShow()
            Log.d("GrowthUBC", "sendPersonalSelfMediaContestBannerShow")
        }
    }
}
