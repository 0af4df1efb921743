/*
 * Declares a read-only property delegate that supplies a ViewBinding for a Fragment. A companion
 * clearBinding entry point takes a delegate and a binding, and @JvmStatic makes it callable
 * statically from Java.
 */
package com.baidu.tzeditor.viewbinding

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class FragmentViewBindingDelegate<T : ViewBinding>
    : ReadOnlyProperty<Fragment, T> {

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        throw NullPointerException()
    }

    companion object {
        @JvmStatic
        fun clearBinding(delegate: FragmentViewBindingDelegate<*>?, binding: ViewBinding?) {
            throw NullPointerException()
        }
    }
}
