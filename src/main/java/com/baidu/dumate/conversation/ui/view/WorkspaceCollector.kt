/*
 * Reloads recommendations on each workspace state emission, using that state's flag, but only
 * while the homepage moment switch is off. Otherwise emissions are ignored.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.data.WorkspaceStore
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import app.settings.cloud.HomepageMomentSwitch

import kotlinx.coroutines.flow.FlowCollector

internal class WorkspaceCollector(private val rvm: RecommendQueryViewModel) : FlowCollector<WorkspaceStore.WorkspaceState> {
    override suspend fun emit(value: WorkspaceStore.WorkspaceState) {
        if (!HomepageMomentSwitch.isEnabled) {
            rvm.loadRecommendations(value.isEnableWss())
        }
    }
}
