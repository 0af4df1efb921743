/*
 * Tells the referrer data collector that referrer statistics may always be collected.
 */
package com.baidu.dumate.module.growth

import com.baidu.searchbox.datacollector.growth.referrer.IReferrerDataConfig

class GrowthReferrerConfig : IReferrerDataConfig {
    override fun isAllowStatisticReferrerData(): Boolean = true
}
