package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity

/** Whether the activity is neither finishing nor destroyed. */
class IsActivityAliveLambda(private val activity: AppCompatActivity) : () -> Boolean {
    /**
     * isFinishing can be true before destruction, and isDestroyed covers the time after it.
     */
    override fun invoke(): Boolean = !activity.isFinishing && !activity.isDestroyed
}
