/*
 * Suspending block that collects the homepage moment switch state while the activity is at least
 * STARTED. Each value goes to a StatusCollector built from the three view models.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.settings.cloud.HomepageMomentSwitch
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.conversation.ui.home.DaziMomentViewModel
import com.baidu.dumate.conversation.ui.home.RecommendQueryViewModel
import kotlinx.coroutines.CoroutineScope

internal class LifecycleObserveCoroutine(
    private val act: AppCompatActivity,
    private val dvm: DaziMomentViewModel,
    private val rvm: RecommendQueryViewModel,
    private val vm: ChatViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // repeatOnLifecycle cancels collection when the activity drops below STARTED and restarts
        // it on return, and suspends until the activity is destroyed.
        act.repeatOnLifecycle(Lifecycle.State.STARTED) {
            HomepageMomentSwitch.state.collect(
                StatusCollector(dvm, rvm, vm)
            )
        }
    }
}
