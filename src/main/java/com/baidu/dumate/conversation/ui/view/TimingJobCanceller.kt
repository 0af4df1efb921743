/*
 * Callback that cancels the timing job it was given.
 */
package com.baidu.dumate.conversation.ui.view

import kotlinx.coroutines.Job

class TimingJobCanceller(private val timingJob: Job) : () -> Unit {
    override fun invoke() {
        timingJob.cancel()
    }
}
