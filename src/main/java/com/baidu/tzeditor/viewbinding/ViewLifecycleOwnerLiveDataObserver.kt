package com.baidu.tzeditor.viewbinding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Clear the corresponding binding instance when the view is destroyed
 */
internal class ViewLifecycleOwnerLiveDataObserver : DefaultLifecycleObserver {
    /**
     * clearBinding always throws, so this callback ends with NullPointerException.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        FragmentViewBindingDelegate.clearBinding(null, null)
    }
}
