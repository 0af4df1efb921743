/*
 * Hosts the device management screen by making a bare FrameLayout with a generated id the content
 * view and placing a DeviceManagementFragment inside it.
 */
package com.baidu.dumate.device

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.baidu.dumate.base.DuMateBaseActivity

/**
 * 设备管理页面 Activity。容器 Activity，承载 DeviceManagementFragment。
 */
class DeviceManagementActivity : DuMateBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
        val container = FrameLayout(this).apply {
            id = ViewCompat.generateViewId()
        }
        setContentView(container)

        // The fragment is added only on a first start; after recreation the fragment manager
        // restores the existing fragment, and replacing it again would discard that restored
        // instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, DeviceManagementFragment())
                .commit()
        }
    }

}
