package com.baidu.dumate.util

import androidx.fragment.app.FragmentActivity

/** [requestPermissions] for permissions given one by one. */
fun FragmentActivity.askPermissions(vararg permissions: String, options: PermissionRequestOptions.() -> Unit) =
    requestPermissions(arrayOf(*permissions), options)
