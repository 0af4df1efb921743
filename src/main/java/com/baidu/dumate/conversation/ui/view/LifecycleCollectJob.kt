/*
 * Runs the chat state collection only while the activity is at least STARTED. repeatOnLifecycle
 * cancels the collection when the activity stops and starts it fresh on each restart, so updates
 * only reach the panel while it is visible.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.baidu.dumate.conversation.ui.home.DaziMomentViewModel
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel

internal object LifecycleCollectJob {
    suspend fun run(activity: AppCompatActivity, rvm: RecommendQueryViewModel, dvm: DaziMomentViewModel, panel: NativeChatPanel) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ChatStateCollectJob.run(rvm, dvm, panel)
        }
    }
}
