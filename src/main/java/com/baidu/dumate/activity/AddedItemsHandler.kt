package com.baidu.dumate.activity

import com.baidu.dumate.widget.FileAttachmentItem

/**
 * Passes the ids of the *newly added* items to [DuMateChatActivity.checkDeviceSet]; invokes
 * [onDone](false) when nothing was added.
 */
internal class AddedItemsHandler(
    private val onDone: (canProceed: Boolean) -> Unit,
    private val activity: DuMateChatActivity
) : (List<FileAttachmentItem>) -> Unit {
    override fun invoke(added: List<FileAttachmentItem>) {
        // Duplicate ids collapse, and an empty list reports false without calling checkDeviceSet.
        val ids = added.map { it.id }.toSet()
        if (ids.isEmpty()) onDone(false) else activity.checkDeviceSet(ids, onDone)
    }
}
