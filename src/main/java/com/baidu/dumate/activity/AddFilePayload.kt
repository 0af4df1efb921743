package com.baidu.dumate.activity

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 一个要加进对话输入框的文件：本地 Uri，及其来自成果库时的 artifactId。
 */
@Parcelize
data class AddFilePayload(
    val uri: Uri,
    val artifactId: String? = null
) : Parcelable
