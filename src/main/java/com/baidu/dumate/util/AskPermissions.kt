package com.baidu.dumate.util

import androidx.fragment.app.FragmentActivity
import com.baidu.dumate.util.requestPermissions as requestWithOptions

/** [requestPermissions] for permissions given one by one. */
fun FragmentActivity.askPermissions(vararg permissions: String, options: PermissionRequestOptions.() -> Unit) =
    requestWithOptions(arrayOf(*permissions), options)
