/*
 * Keeps the workspace collection alive only while the activity is STARTED. Each stop cancels it,
 * and each restart begins a new collection.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel

internal object WorkspaceLifecycleJob {
    suspend fun run(activity: AppCompatActivity, vm: ChatViewModel, rvm: RecommendQueryViewModel) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            WorkspaceFlowJob.run(vm, rvm)
        }
    }
}
