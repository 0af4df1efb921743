/*
 * Runs the options builder, then reuses one tagged InvisiblePermissionFragment or adds it
 * synchronously, so it is attached before requestPermissions is called on it with the built
 * options.
 */
package com.baidu.dumate.util

import androidx.fragment.app.FragmentActivity

fun FragmentActivity.requestPermissions(
    permissions: Array<String>,
    options: PermissionRequestOptions.() -> Unit
) {
    val opt = PermissionRequestOptions()
    opt.options()
    val fragment = supportFragmentManager.findFragmentByTag("InvisiblePermissionFragment_TAG") as? InvisiblePermissionFragment
        ?: InvisiblePermissionFragment().also {
            supportFragmentManager.beginTransaction()
                .add(it, "InvisiblePermissionFragment_TAG")
                .commitNowAllowingStateLoss()
        }
    fragment.requestPermissions(permissions, opt)
}
