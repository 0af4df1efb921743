/*
 * Dismisses, on the activity's lifecycle scope, the dialog fragment tagged by each emitted
 * dismissal target.
 */
package com.baidu.dumate.activity.debug

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import dialog.DialogTarget
import kotlinx.coroutines.launch

fun NativeChatTestActivity.dialogDismissCollectCoroutine() = lifecycleScope.launch {
        // A missing fragment or a non-dialog fragment under that tag is skipped silently.
        chatViewModel.dialogDismissals.collect { target: DialogTarget ->
            val fragment = supportFragmentManager.findFragmentByTag(target.dialog.tag)
            (fragment as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }
