package com.baidu.tzeditor.debug.business.databinding

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

// Inflates the binding on first access and sets its root as the activity's content view
inline fun <T : ViewBinding> AppCompatActivity.viewBinding(
	crossinline bindingInflater: (LayoutInflater) -> T
) = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
	// The first read inflates once, under a lock, and also sets the root as the content view.
	bindingInflater.invoke(layoutInflater)
		.also { view ->
			setContentView(view.root)
		}
}
