/*
 * Sits between the upstream UI state flow and a downstream Boolean collector, and suspends on each
 * emit until the downstream collector returns.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.module.growth.GrowthEntranceUiState

import kotlinx.coroutines.flow.FlowCollector

/** Extracts activityEnabled from GrowthEntranceUiState and forwards downstream. */
internal class VisibilityMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<GrowthEntranceUiState> {
    override suspend fun emit(value: GrowthEntranceUiState) {
        collector.emit(value.isActivityEnabled)
    }
}
