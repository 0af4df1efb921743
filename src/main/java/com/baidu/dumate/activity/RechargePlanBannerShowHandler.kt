package com.baidu.dumate.activity

import android.util.Log

import com.baidu.ubc.UbcLogger

/**
 * Reports the recharge plan banner show event when the banner is shown.
 */
internal object RechargePlanBannerShowHandler : (Boolean) -> Unit {
    override fun invoke(rechargeShown: Boolean) {
        // False reports nothing, so a hidden banner never counts as a show.
        if (rechargeShown) {
            UbcLogger.reportPersonalRechargeBannerShow()
            Log.d("GrowthUBC", "sendPersonalRechargePlanBannerShow")
        }
    }
}
