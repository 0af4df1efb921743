/*
 * Records the audio recording permission as requested through the permission dialog helper.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.util.PermissionDialogHelper

/** 记录录音权限的已申请状态 */
private suspend fun DuMateChatActivity.recordVoicePermissionRequested() {
    PermissionDialogHelper.markPermissionRequested(
        this,
        android.Manifest.permission.RECORD_AUDIO,
    )
}
