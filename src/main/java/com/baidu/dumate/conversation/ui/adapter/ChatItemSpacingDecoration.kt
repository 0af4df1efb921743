/*
 * Sets the top gap of each chat row from the adapter's block and reveal state. Hidden and pending
 * rows get no gap, and the first row and offline tips get fixed gaps. Other rows get blockGapPx
 * when they start a new block and a smaller gap when they continue the previous visible row's
 * block.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChatItemSpacingDecoration(
    private val blockGapPx: Int,
    private val replyGapPx: Int,
    private val stepsGapPx: Int,
    private val footerGapPx: Int,
    private val firstItemTopPx: Int,
    private val offlineTipGapPx: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val pos = parent.getChildAdapterPosition(view)
        if (pos == RecyclerView.NO_POSITION) return
        // With any other adapter type every query is null, so every row after the first gets
        // blockGapPx.
        val adapter = parent.adapter as? NativeChatMessageAdapter

        if (adapter?.isReplyHidden(pos) == true) {
            outRect.top = 0
            return
        }
        if (pos == 0) {
            outRect.top = firstItemTopPx
            return
        }
        if (adapter?.isRevealPending(pos) == true) {
            outRect.top = 0
            return
        }
        if (adapter?.isOfflineTipAt(pos) == true) {
            outRect.top = offlineTipGapPx
            return
        }
        val itemCardId = adapter?.blockIdAt(pos)
        // Walk back past items that are still waiting to be revealed.
        var header = pos - 1
        // The walk stops at index 0 even if that row is pending. Example: if rows 3 and 4 are
        // pending, row 5 is compared with row 2.
        while (header > 0 && adapter?.isRevealPending(header) == true) header--
        val headerCardId = adapter?.blockIdAt(header)
        outRect.top =
            if (itemCardId == null || itemCardId != headerCardId) blockGapPx
            else if (adapter?.isFooterAt(pos) == true) footerGapPx
            else if (adapter?.isReplyGroupStart(pos) == true) stepsGapPx
            else if (adapter?.isReplyGroupEnd(header) == true) stepsGapPx
            else replyGapPx
    }
}
