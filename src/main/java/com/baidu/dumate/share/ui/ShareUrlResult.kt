/*
 * Carries the share URL, null when none resolved, and an optional publish failure reason.
 */
package com.baidu.dumate.share.ui

data class ShareUrlResult(
    val url: String?,
    val failReason: String?
)
