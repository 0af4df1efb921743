package com.baidu.dumate.module.growth

import android.app.Application

/**
 * Starts the growth module in the main process: the entrance state holder and the media contest's
 * status begin following login and logout from here on.
 */
object GrowthStarter {
    fun start(app: Application) {
        GrowthEntranceMgr.entrance
        SelfMediaContestManager.activityEnabled
    }
}
