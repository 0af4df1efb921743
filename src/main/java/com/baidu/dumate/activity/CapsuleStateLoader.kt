/*
 * Feeds the home view model's uiState into a CapsuleStateCollector; load returns only when that
 * flow completes or collection is cancelled.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.ui.home.HomeCapsulesViewModel

/**
 * Loads capsule state from view model.
 */
internal class CapsuleStateLoader(
    private val homeViewModel: HomeCapsulesViewModel,
    private val activity: DuMateChatActivity
) {
    suspend fun load() {
        homeViewModel.uiState.collect(CapsuleStateCollector(activity))
    }
}
