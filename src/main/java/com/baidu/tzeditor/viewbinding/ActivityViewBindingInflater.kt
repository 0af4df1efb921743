/*
 * Acts as a zero-argument function that, when called, inflates a binding with the activity's
 * layout inflater, installs its root as the activity's content view, and returns it.
 */
package com.baidu.tzeditor.viewbinding

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

class ActivityViewBindingInflater<V : ViewBinding>(
    private val bindingInflater: (LayoutInflater) -> V,
    private val activity: AppCompatActivity
) : () -> V {
    override fun invoke(): V {

        val binding = bindingInflater(activity.layoutInflater)
        // The binding's root becomes the whole content view, so any view set earlier is replaced.
        activity.setContentView(binding.root)
        return binding
    }
}
