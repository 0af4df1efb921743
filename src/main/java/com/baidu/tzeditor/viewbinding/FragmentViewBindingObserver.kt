/*
 * Lifecycle observer that reacts to the onCreate and onDestroy callbacks of whatever
 * LifecycleOwner it is registered on.
 */
package com.baidu.tzeditor.viewbinding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class FragmentViewBindingObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        throw NullPointerException()
    }
}
