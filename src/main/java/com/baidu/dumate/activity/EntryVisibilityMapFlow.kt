/*
 * Adapts a workspace-state flow into a Boolean entry-visibility flow by running every source value
 * through EntryVisibilityMapCollector.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.data.WorkspaceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EntryVisibilityMapFlow(
    private val source: Flow<WorkspaceStore.WorkspaceState>
) : Flow<Boolean> {

    /**
     * Every collect call collects the source again, and each mapped value goes straight to the
     * given collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(
            EntryVisibilityMapCollector(collector)
        )
    }
}
