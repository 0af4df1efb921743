/*
 * Delegates to DuMateHistoryDrawerView.syncBusySessionsFromView for the drawer view passed in at
 * construction.
 */
package com.baidu.dumate.chat.view

import kotlinx.coroutines.CoroutineScope

class RefreshDrawerAction(private val view: DuMateHistoryDrawerView) {

    suspend operator fun invoke(scope: CoroutineScope) {
        DuMateHistoryDrawerView.syncBusySessionsFromView(view)
    }
}
