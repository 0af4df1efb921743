/*
 * Inflates the setting screen's view binding and installs its root as the activity's content view,
 * then returns the binding typed as a plain ViewBinding.
 */
package com.baidu.dumate.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

import com.baidu.dumate.databinding.ActivityDumateSettingBinding

internal class SettingBindingInflater(
    private val activity: AppCompatActivity
) : () -> ViewBinding {
    override fun invoke(): ViewBinding {
        val inflater = activity.layoutInflater
        val created = ActivityDumateSettingBinding.inflate(inflater)
        activity.setContentView(created.root)
        return created
    }
}
