/*
 * Wraps an activity so that a no-argument function returns its ViewModelStore, read from the
 * activity on each call.
 */
package com.baidu.dumate.activity.debug

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Activity的ViewModelStore提供者
 */
internal class ActivityViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    
    override fun invoke(): ViewModelStore = 
        activity.viewModelStore
}
