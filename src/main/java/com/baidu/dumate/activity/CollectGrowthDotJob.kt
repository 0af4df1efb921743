/*
 * Suspends while openedFlow emits and forwards each value to DotVisibilityCollector, which sets
 * the dot's visibility.
 */
package com.baidu.dumate.activity

import android.view.View
import com.baidu.dumate.module.growth.GrowthPageStatusCache

/** 成长红点协程：订阅 GrowthPageStatusCache.openedFlow。 */
class CollectGrowthDotJob(private val dot: View) {
    suspend fun run() {
        GrowthPageStatusCache.openedFlow.collect(DotVisibilityCollector(dot))
    }
}
