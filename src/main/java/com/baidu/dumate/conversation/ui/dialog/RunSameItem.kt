/*
 * Holds one list row: id, name, a drawable or URL icon, tag, status and risk text, with defaults
 * of no tag and IDLE status.
 */
package com.baidu.dumate.conversation.ui.dialog

import androidx.annotation.DrawableRes
import com.baidu.dumate.R

data class RunSameItem(
    val id: String,
    val name: String,
    @DrawableRes val iconRes: Int = R.drawable.ic_run_same_item_default,
    val iconUrl: String? = null,
    val tag: RunSameTag = RunSameTag.NONE,
    val status: RunSameItemStatus = RunSameItemStatus.IDLE,
    val riskMessage: String? = null,
    val showIconContainer: Boolean = false
)
