/*
 * Wraps an activity so that a no-argument function returns its default ViewModel factory.
 */
package com.baidu.dumate.activity.debug

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Activity的默认ViewModel工厂提供者
 */
internal class ActivityDefaultViewModelFactory(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    
    /**
     * The factory is read from the activity on every call; nothing is cached here.
     */
    override fun invoke(): ViewModelProvider.Factory = 
        activity.defaultViewModelProviderFactory
}
