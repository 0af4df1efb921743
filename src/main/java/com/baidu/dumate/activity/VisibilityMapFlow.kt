package com.baidu.dumate.activity

import com.baidu.dumate.module.growth.GrowthEntranceUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Lazily maps growth entrance UI state to just its activityEnabled boolean. */
internal class VisibilityMapFlow(
    private val flow: Flow<GrowthEntranceUiState>
) : Flow<Boolean> {
    /**
     * Each collect starts a fresh collection of the source; nothing runs before that.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(VisibilityMapCollector(collector))
    }
}
