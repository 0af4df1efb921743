/*
 * Forwards each permission update from the view model to onPermissionUpdated, collecting on the
 * activity's lifecycle scope.
 */
package com.baidu.dumate.activity.debug

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

fun NativeChatTestActivity.permissionUpdateCollectCoroutine() = lifecycleScope.launch {
        chatViewModel.permissionUpdates.collect { updated ->
            onPermissionUpdated(updated)
        }
    }
